package com.renbetec.webview.presenter;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.webview.ui.WebViewDisplay;

/**
 * Presenter of a web page screen. It reads the page from the host's intent (extras "url",
 * "title", "isauth": the page needs the login cookies, "ispost" with "poststr": load by POST,
 * "redirect_url"), switches on JavaScript and DOM storage, and maps the header buttons: close,
 * back and retry. Subclasses load the page in attach.
 */
public class BasePresenter<V extends WebViewDisplay> extends BaseFragmentPresenter<V> {

    protected String url;
    protected String pageTitle;
    protected String redirectUrl;
    protected String postData;
    protected boolean requiresLogin;
    protected boolean needLogin;
    protected boolean usePost;
    /** The page's settings (both names are used by the subclasses). */
    protected WebSettings webView;
    protected WebSettings webSettings;

    public void attach(BaseCoreActivity activity, V view) {
        webSettings = view.getWebView().getSettings();
        webView = webSettings;
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        setIntent(activity.getIntent());
        super.attach(activity, view);
    }

    public void setIntent(Intent intent) {
        url = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("title");
        redirectUrl = intent.getStringExtra("redirect_url");
        requiresLogin = intent.getBooleanExtra("isauth", false);
        needLogin = requiresLogin;
        usePost = intent.getBooleanExtra("ispost", false);
        postData = intent.getStringExtra("poststr");
    }

    /** The page's progress bar shows while it loads. */
    public void showLoading() {
        if (getView() != null && getView().getProgressBar() != null) {
            getView().getProgressBar().setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading() {
        if (getView() != null && getView().getProgressBar() != null) {
            getView().getProgressBar().setVisibility(View.GONE);
        }
    }

    public void onClose() {
        getActivity().finish();
    }

    public void onBackPressed() {
        if (getView().getWebView().canGoBack()) {
            getView().getWebView().goBack();
        } else {
            getActivity().finish();
        }
    }

    public void onRetry() {
        getView().showWebView();
        getView().getWebView().reload();
    }
}
