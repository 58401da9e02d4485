/*
 * Hosts the news channel inside the shared web view fragment, acting as the InfoView that
 * InfoWebPresenter drives. It keeps the title in step with navigation: the home title on the
 * channel page, the detail title on any other page. Back key events step back through the web
 * history, and finish the activity once there is nothing left to go back to.
 */
package com.renbetec.information.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.renbetec.R;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.constants.ApiConstants;
import com.renbetec.information.presenter.InfoWebPresenter;
import com.renbetec.trade.ui.KeyEventHandler;
import com.renbetec.webview.ui.BaseWebViewFragment;

public class ChannelInfoFragment extends BaseWebViewFragment implements InfoView, KeyEventHandler {

    @Override
    protected FragmentPresenter createPresenter() {
        // Going through newPresenter and getInfoView lets a subclass replace either one.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getInfoView();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.news);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //如果是首页 更改 标题
        if (url.startsWith(ApiConstants.INFO_CHANNEL_URL)) {
            // Clearing history on the channel home page means back from there finishes the
            // activity instead of returning to earlier pages.
            webView.clearHistory();
            titleView.setText(R.string.news);
        } else {
            titleView.setText(R.string.string_huobi_info_detail);
        }
    }

    @Override
    public void updateTitle() {
        if (webView.canGoBack()) {
            titleView.setText(R.string.string_huobi_info_detail);
        } else {
            titleView.setText(R.string.news);
        }
    }

    protected InfoWebPresenter newPresenter() {
        return new InfoWebPresenter();
    }

    protected InfoView getInfoView() {
        return this;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is always consumed, either as a history step or by finishing the activity; any
        // other key returns false so it passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView != null && webView.canGoBack()) {
                webView.goBack();
                updateTitle();
            } else {
                getActivity().finish();
            }
            return true;
        }
        return false;
    }
}
