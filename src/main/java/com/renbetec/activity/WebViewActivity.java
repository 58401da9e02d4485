/*
 * Shows a web page inside a fragment and is opened by route or by the two static starters. The
 * starters check the context, URL and network, then pack the URL, title and flags into intent
 * extras; the post variant also marks the request as a post and adds its body. On creation the
 * saved locale is applied and the layout container gets a login or a plain web fragment, chosen by
 * an intent extra. Later key-up events go to a registered handler, and new intents go to the
 * fragment.
 */
package com.renbetec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.trade.ui.KeyEventHandler;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.webview.ui.LoginWebViewFragment;
import com.renbetec.webview.ui.WebViewFragment;

import java.util.Locale;

@Route(path = "/common/h5")
public class WebViewActivity extends EmptyMVPActivity {
    
    private KeyEventHandler keyHandler;
    /**
     * Kept from initViews so onNewIntent can forward later intents to the same fragment.
     */
    private Fragment fragment;

    /**
     * Puts the same extras as startWebView plus ispost=true and the raw poststr. Returns true only
     * when an activity was started. A non-Activity context or an empty URL gives false; no network
     * gives false after a disconnect toast.
     */
    public static boolean startPostWebView(Context context, String url,
                                           String title, String titleBack,
                                           boolean isauth, String poststr) {
        boolean flag = false;
        if (context != null && context instanceof Activity && !TextUtils.isEmpty(url)) {
            /**
             * 网络监测
             */
            if (!NetworkStatus.isNetworkConnected(context)) {
                ToastUtils.showCustomShort(context, R.string.string_network_disconnect);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", url);
                // The title is put only when it is non-empty, so an empty title leaves the extra
                // absent. title_back and isauth are always put, even when null.
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }

                intent.putExtra("title_back", titleBack);
                intent.putExtra("isauth", isauth);
                intent.putExtra("ispost", true);
                intent.putExtra("poststr", poststr);
                context.startActivity(intent);
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Same checks and result as startPostWebView, without the post extras.
     */
    public static boolean startWebView(Context context, String url,
                                       String title, String titleBack, boolean isauth) {
        boolean flag = false;
        if (context != null && context instanceof Activity && !TextUtils.isEmpty(url)) {
            /**
             * 网络监测
             */
            if (!NetworkStatus.isNetworkConnected(context)) {
                ToastUtils.showCustomShort(context, R.string.string_network_disconnect);
            } else {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("url", url);
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }

                intent.putExtra("title_back", titleBack);
                intent.putExtra("isauth", isauth);
                context.startActivity(intent);
                flag = true;
            }
        }

        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据当前语言设置locale
        Locale locale = LocaleManager.getInstance().getSavedLocale();
        LocaleManager.getInstance().setLocale(this, locale);
    }

    @Override
    protected void initViews() {
        super.initViews();

        fragment = createFragment();

        // commitAllowingStateLoss lets the replace go through even after the state was saved,
        // where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, fragment)
                .commitAllowingStateLoss();
    }

    protected Fragment createFragment() {
        // A value of 1 picks the login fragment. Any other value, including the default 0 when the
        // extra is missing, gives the plain web fragment.
        int type = getIntent().getIntExtra("login_webview_type", 0);
        return type == 1 ? new LoginWebViewFragment() : new WebViewFragment();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With no handler registered through setKeyHandler, the key-up is reported as not handled.
        return keyHandler != null ? keyHandler.onKeyEvent(keyCode, event) : false;
    }

    public void setKeyHandler(KeyEventHandler keyHandler) {
        this.keyHandler = keyHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a WebViewFragment is handed the new intent. The instanceof check also covers a null
        // fragment before initViews has run.
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).handleIntent(intent);
        }
    }
}
