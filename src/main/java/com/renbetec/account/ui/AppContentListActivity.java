/*
 * Lists the content items of one category. The category id and title come from the launching
 * intent, and the item list is fetched once in initViews. The response calls loadItems, which uses
 * processList to turn each item into a row. Tapping a row opens AppContentDetailActivity with that
 * item's content id.
 */
package com.renbetec.account.ui;

import android.content.Intent;

import com.renbetec.R;
import com.renbetec.account.entity.CloudContentBean;
import com.renbetec.app.CommonListDevelopActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.setting.model.SettingListItem;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContentListActivity extends CommonListDevelopActivity {

    private String pageTitle;
    private List<CloudContentBean> contentItems;

    @Override
    protected boolean hasBottomButton() {
        return false;
    }

    @Override
    protected String getBottomButtonText() {
        return null;
    }

    @Override
    protected String getToolbarTitle() {
        // Fixed title; initViews also calls setupToolbar with the "title" extra.
        return getString(R.string.account_item_platform_desc);
    }

    @Override
    protected void onBottomButtonClick() {

    }

    @Override
    protected void initViews() {
        super.initViews();

        // The "pageId" extra is sent as categoryId unchanged; if it is missing, null is put in the
        // params map.
        String pageId = getIntent().getStringExtra("pageId");
        pageTitle = getIntent().getStringExtra("title");


        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", pageId);
        // The language sent is the stored locale header in lower case.
        params.put("lang", LocaleManager.getInstance().getStoredHeader().toLowerCase());
        ApiRequestFactory.createUserCenter(HbCloudService.class).getGroupContentList(params)
        .compose(ApiRequestFactory.<List<CloudContentBean>>intStatusTransformer())
                .compose(RxTransformers.<List<CloudContentBean>>applyIoToMainWithLifecycle(getLifecycleProvider())).
                        subscribe(CallbackSubscriber.create((List<CloudContentBean> data) -> {
                            // Items are built only after this response arrives; until then
                            // processList adds nothing.
                            this.contentItems = data;
                            loadItems();
                        }));


        // Runs right after subscribing, before the response arrives, so the passed title is set
        // while the list is still empty.
        setupToolbar(toolbar,pageTitle,true);
    }

    @Override
    protected void onRefreshData() {

    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> items) {
        // A null list adds nothing. The rows are appended to the list passed in, and that same
        // list is returned.
        if (null != contentItems) {
            for (CloudContentBean item : contentItems) {

                items.add(
                        new SettingListItem(1,
                                new SettingListItem.SettingListListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Intent intent = new Intent(AppContentListActivity.this, AppContentDetailActivity.class);
                                        // The id comes from the item and uses the "contentId" key
                                        // that AppContentDetailActivity reads.
                                        intent.putExtra("contentId", item.getContentId());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public String getTitle(int position) {
                                        return item.getTitle();
                                    }

                                    @Override
                                    public String getDesc(int position) {
                                        // Rows have no subtitle and no dot.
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
