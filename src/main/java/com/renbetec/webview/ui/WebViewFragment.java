/*
 * General web page built on WebViewPresenter. The back key walks back through web history and then
 * finishes the activity. Downloads are handed to outside apps through ACTION_VIEW. handleIntent
 * reloads the page with a new intent.
 */
package com.renbetec.webview.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.renbetec.activity.WebViewActivity;
import com.renbetec.trade.ui.KeyEventHandler;
import com.renbetec.webview.presenter.WebViewPresenter;

public class WebViewFragment extends BaseWebViewFragment<WebViewPresenter, WebViewPage>
        implements KeyEventHandler, WebViewPage {

    @Override
    protected WebViewPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected WebViewPage createView() {
        return getCallback();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        WebViewActivity activity = (WebViewActivity) getActivity();
        activity.setKeyHandler(this);
        // Downloads are not handled inside the WebView. The URL is sent to whatever activity
        // handles ACTION_VIEW, and if none exists, startActivity throws ActivityNotFoundException.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        });
    }

    protected WebViewPage getCallback() {
        return this;
    }

    protected WebViewPresenter newPresenter() {
        return new WebViewPresenter();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                // Unlike the login page, running out of web history closes the host activity
                // directly without asking the presenter.
                getActivity().finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Gives the presenter the new intent and then runs its retry path, so the page reloads using
     * that intent. The presenter must already exist.
     */
    public void handleIntent(Intent intent){
        getPresenter().setIntent(intent);
        getPresenter().onRetry();
    }
}
