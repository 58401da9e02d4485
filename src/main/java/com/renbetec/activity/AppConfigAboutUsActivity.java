/*
 * Builds an "about" screen on a list base class: processList assembles rows identified by integer
 * types, and the getTitle, getDesc and hasDot callbacks supply each row's text and badge.
 * onItemClick sends a tapped row to a localized web page, the developer screen or an update check.
 * Title taps are counted in clickCount, shared with processList, and the seventh reloads the list
 * so the developer row appears. The update check runs asynchronously and opens the upgrade screen
 * only when the server returns a download url.
 */
package com.renbetec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.app.CommonListDevelopActivity;
import com.renbetec.appupgrade.ui.AppUpgradeActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.development.DevelopActivity;
import com.renbetec.entity.CloudUpdateResponse;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.setting.model.SettingListItem;
import com.renbetec.utils.LoginState;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.List;

public class AppConfigAboutUsActivity extends CommonListDevelopActivity implements SettingListItem.SettingListListener {
    private boolean enabled = false;

    /**
     * A null context is ignored; a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
     * since Android requires a new task when starting an activity from outside one.
     */
    public static void launch(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, AppConfigAboutUsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getBottomButtonText() {
        // Together with hasBottomButton returning false, no bottom button is shown, so the empty
        // onBottomButtonClick has nothing to handle.
        return null;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.account_item_about);
    }

    @Override
    protected void onBottomButtonClick() {
    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> list) {
        // Rows are added in display order: user agreement, privacy policy, legal, anti-money
        // laundering, version, then developer; each integer is the type matched in getTitle,
        // getDesc, hasDot and onItemClick.
        list.add(new SettingListItem(6, AppConfigAboutUsActivity.this));
        // The privacy policy row is left out whenever AppConfigUtil.isBannerEnabled returns true.
        if (!AppConfigUtil.isBannerEnabled()) {
            list.add(new SettingListItem(3, AppConfigAboutUsActivity.this));
        }
        list.add(new SettingListItem(4, AppConfigAboutUsActivity.this));
        list.add(new SettingListItem(5, AppConfigAboutUsActivity.this));
        list.add(new SettingListItem(2, AppConfigAboutUsActivity.this));
        // The developer row appears once the title has been tapped seven times (the rebuild in
        // onTitleClicked).
        if (clickCount >= 7) {
            list.add(new SettingListItem(7, AppConfigAboutUsActivity.this));
        }
        return list;
    }

    // Counts title taps; on the seventh tap the list is rebuilt.
    @Override
    protected void onTitleClicked() {
        clickCount++;
        // Checking == rather than >= reloads the list only once: taps one to six do nothing, tap
        // seven rebuilds, tap eight and later only increment, while processList's >= keeps the row
        // on any later reload.
        if (clickCount == 7) {
            loadItems();
            refreshAdapter();
        }
    }

    @Override
    public String getTitle(int type) {
        // A type outside 2 to 7 matches no case and yields a null title.
        String title = null;
        switch (type) {
            case 2:
                title = getString(R.string.setting_version);
                break;
            case 3:
                title = getString(R.string.setting_privacy_policy);
                break;
            case 4:
                title = getString(R.string.setting_legal);
                break;
            case 5:
                title = getString(R.string.setting_anti_money_laundering);
                break;
            case 6:
                title = getString(R.string.setting_user_protocol);
                break;
            case 7:
                title = "DevelopOption";
                break;
        }
        return title;
    }

    @Override
    public String getDesc(int type) {
        // Only the version row gets a description, a fixed string; every other type, including 3,
        // returns the empty string.
        String des = "";
        switch (type) {
            case 2:
                des = "2.0.1";
                break;
            case 3:
                des = "";
                break;
        }
        return des;
    }

    @Override
    public boolean hasDot(int type) {
        // Only the version row can show a dot, and only while LoginState.isLoggedIn is true; all
        // other types return false.
        boolean has = false;
        switch (type) {
            case 2:
                has = LoginState.isLoggedIn();
                break;
        }
        return has;
    }

    @Override
    protected boolean hasBottomButton() {
        return false;
    }

    @Override
    public void onItemClick(int type) {
        // The language header becomes a path segment in each web address, so the pages open in the
        // app's current language; resources are fetched once for the shared title and back label.
        String language = LocaleManager.getInstance().getLanguageHeader();
        Resources res = getResources();
        switch (type) {
            case 2:
                // For the version row the update request starts before the click is tracked; the
                // web rows track first and then open the page.
                onVersionSelected();
                ClickTracker.trackAboutClick(this, "version");
                break;
            case 3:
                ClickTracker.trackAboutClick(this, "privacy_policy");
                // The four web rows differ only in path suffix and tracking label; they share the
                // announcement title, the return label and the final false flag.
                WebViewActivity.startWebView(
                        AppConfigAboutUsActivity.this,
                        "https://www.exchange-site.example/" + language + "/about/privacy/",
                        res.getString(R.string.announcement),
                        res.getString(R.string.head_return),
                        false);
                break;
            case 4:
                ClickTracker.trackAboutClick(this, "legal_statement");
                WebViewActivity.startWebView(
                        AppConfigAboutUsActivity.this,
                        "https://www.exchange-site.example/" + language + "/about/law/",
                        res.getString(R.string.announcement),
                        res.getString(R.string.head_return),
                        false);
                break;
            case 5:
                ClickTracker.trackAboutClick(this, "AML");
                WebViewActivity.startWebView(
                        AppConfigAboutUsActivity.this,
                        "https://www.exchange-site.example/" + language + "/about/launder/",
                        res.getString(R.string.announcement),
                        res.getString(R.string.head_return),
                        false);
                break;
            case 6:
                ClickTracker.trackAboutClick(this, "user_agreement");
                WebViewActivity.startWebView(
                        AppConfigAboutUsActivity.this,
                        "https://www.exchange-site.example/" + language + "/about/agreement/",
                        res.getString(R.string.announcement),
                        res.getString(R.string.head_return),
                        false);
                break;
            case 7:
                // The developer row is the only row with no tracking call.
                DevelopActivity.start(this);
                break;
        }
    }

    // The newest version from the server; its upgrade dialog opens when it has a package.
    private void onVersionSelected() {
        // The request sends an empty parameter map, and the compose step is given this activity so
        // the subscription is tied to it.
        ApiRequestFactory.createUserCenter(HbCloudService.class)
                .requestAppUpdateInfo(new HashMap<>())
                .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                .subscribe(new EmptySubscriber<CloudUpdateResponse>() {
                    @Override
                    public void onNext(CloudUpdateResponse response) {
                        // A null response or an empty url opens nothing and tells the user
                        // nothing; for example, a response with url "" ends here silently.
                        if (response != null && !TextUtils.isEmpty(response.getUrl())) {
                            // The whole response goes under the "MSG" extra, so
                            // CloudUpdateResponse must be Serializable or Parcelable for putExtra
                            // to accept it.
                            startActivity(new Intent(AppConfigAboutUsActivity.this, AppUpgradeActivity.class).putExtra("MSG", response));
                        }
                    }
                });
    }
}
