/*
 * Login page built on LoginWebViewPresenter. It secures the window, shows the back button, and
 * registers itself as the host activity's key handler. The back key first steps back through web
 * history and otherwise asks the presenter to handle it.
 */
package com.renbetec.webview.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.renbetec.activity.WebViewActivity;
import com.renbetec.trade.ui.KeyEventHandler;
import com.renbetec.webview.presenter.LoginWebViewPresenter;

public class LoginWebViewFragment extends BaseWebViewFragment<LoginWebViewPresenter, WebViewPage>
        implements KeyEventHandler, WebViewPage {

    @Override
    protected LoginWebViewPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected WebViewPage createView() {
        return getCallback();
    }

    @Override
    protected void initViews() {
        // FLAG_SECURE is set on the host activity's window, so it blocks screenshots for the whole
        // activity, not only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast requires this fragment to be hosted in a WebViewActivity, or a
        // ClassCastException is thrown.
        WebViewActivity activity = (WebViewActivity) getActivity();
        activity.setKeyHandler(this);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                getPresenter().handleBack();
            }
            // The back key is consumed in both branches, and any other key returns false so the
            // activity handles it.
            return true;
        }

        return false;
    }

    /**
     * Hook that lets subclasses give the presenter a different view.
     */
    protected WebViewPage getCallback() {
        return this;
    }

    protected LoginWebViewPresenter newPresenter() {
        return new LoginWebViewPresenter();
    }
}
