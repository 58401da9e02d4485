/*
 * Lists the platform's about links from a CloudPlatformBean passed in the intent and routes each
 * tap by the kind of link. The data arrives with the intent, so initViews builds the rows at once
 * through loadItems and processList, with no request. A tap opens a single content page, a content
 * category list or a web view, depending on the link's type and URL.
 */
package com.renbetec.account.ui;

import android.content.Intent;

import com.renbetec.R;
import com.renbetec.account.entity.CloudPlatformBean;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.CommonListDevelopActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.setting.model.SettingListItem;

import java.util.List;

public class AppPlatformDescActivity extends CommonListDevelopActivity {

    private CloudPlatformBean platformBean;

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.account_item_platform_desc);
    }

    @Override
    protected boolean hasBottomButton() {
        return false;
    }

    @Override
    protected String getBottomButtonText() {
        return null;
    }

    @Override
    protected void onBottomButtonClick() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        // The bean must be put as a Serializable extra under "CloudPlatformBean"; if it is absent,
        // platformBean is null and no rows are added.
        platformBean = (CloudPlatformBean) getIntent().getSerializableExtra("CloudPlatformBean");
        loadItems();
    }

    @Override
    protected void onRefreshData() {

    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> items) {
        // Rows are added only when footer links exist and the about list is non-empty; getAbout
        // must be non-null whenever footer links exist.
        if (null != platformBean && null != platformBean.getFooterLinks() && !platformBean.getFooterLinks().getAbout().isEmpty()) {
            for (CloudPlatformBean.FooterLinksBean.AboutBean about : platformBean.getFooterLinks().getAbout()) {

                items.add(
                        new SettingListItem(1,
                                new SettingListItem.SettingListListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // The checks run in order: a "customPage" type wins over
                                        // any URL, then a URL containing "pages#id", then one
                                        // containing "page#id", and any other URL opens in the web
                                        // view. getType must be non-null.
                                        if(about.getType().equals("customPage")){
                                            Intent intent = new Intent(AppPlatformDescActivity.this, AppContentDetailActivity.class);
                                            // pageId must be a plain decimal number, or
                                            // Long.parseLong throws NumberFormatException.
                                            intent.putExtra("contentId", Long.parseLong(about.getPageId()));
                                            startActivity(intent);
                                        }else if(  about.getUrl().contains("pages#id")){
                                            //整个群组的列表
                                            String s = about.getUrl().substring(about.getUrl().indexOf("pages#")+9);

                                            // The category id is everything starting nine
                                            // characters after the start of "pages#", that is
                                            // after "pages#id" plus one more character. It is
                                            // passed on as a string and need not be numeric, and
                                            // the row text becomes the list's title.
                                            Intent intent = new Intent(AppPlatformDescActivity.this, AppContentListActivity.class);
                                            intent.putExtra("pageId",s);
                                            intent.putExtra("title",about.getText());
                                            startActivity(intent);
                                        }else if( about.getUrl().contains("page#id") ){
                                            //呈现这个内容
                                            String s = about.getUrl().substring(about.getUrl().indexOf("page#")+8);
                                            // Here the id starts eight characters after the start
                                            // of "page#", that is after "page#id" plus one more
                                            // character, and it must parse as a long.
                                            Intent intent = new Intent(AppPlatformDescActivity.this, AppContentDetailActivity.class);
                                            intent.putExtra("contentId", Long.parseLong(s));
                                            startActivity(intent);
                                        }else{
                                            //webview只呈现地址
                                            WebViewActivity.startWebView(
                                                    AppPlatformDescActivity.this,
                                                    about.getUrl(),
                                                    null,
                                                    "",
                                                    false);
                                        }
                                    }

                                    @Override
                                    public String getTitle(int position) {
                                        // The row title is the link text; rows have no subtitle
                                        // and no dot.
                                        return about.getText();
                                    }

                                    @Override
                                    public String getDesc(int position) {
                                        return "";
                                    }

                                    @Override
                                    public boolean hasDot(int position) {
                                        return false;
                                    }
                                }
                        )
                );
            }
        }
        return items;
    }
}
