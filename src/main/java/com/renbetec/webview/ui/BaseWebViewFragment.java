/*
 * Abstract fragment that hosts a web page for a presenter. It inflates the web layout, and
 * initViews binds the web view, progress bar, retry panel and header controls. initData then
 * attaches click listeners to these views, and WebViewDisplay exposes them to the presenter.
 * Clicks on close, back and retry are passed to the presenter. initData uses fields set in
 * initViews, so initViews must run first.
 */
package com.renbetec.webview.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.webview.presenter.BasePresenter;

/**
 * WebView 页面通用 Fragment
 * <br>
 * 注意:
 * <ol>
 * <li>具体的实现必须定义一个 Presenter</li>
 * </ol>
 *
 */
public abstract class BaseWebViewFragment<P extends BasePresenter<V>, V extends WebViewDisplay> extends
        BaseFragment<P, V> implements View.OnClickListener, WebViewDisplay {
    protected LinearLayout refreshLayout;

    protected WebView webView;

    protected ProgressBar progressBar;

    protected TextView refreshTipsView;

    protected TextView titleView;

    protected TextView backButton;

    protected TextView closeButton;

    @Override
    protected void initViews() {
        super.initViews();

        webView = viewFinder.findView(R.id.webview);
        webView.setBackgroundResource(R.color.bg_all);
        progressBar = viewFinder.findView(R.id.pb_web_progress);
        // Progress is on a 0 to 100 scale, so a value of 50 fills half the bar.
        progressBar.setMax(100);
        refreshLayout = viewFinder.findView(R.id.layout_web_refresh);
        // The retry panel starts hidden but keeps its layout space until showRefreshLayout is
        // called.
        refreshLayout.setVisibility(View.INVISIBLE);
        refreshTipsView = viewFinder.findView(R.id.tv_web_refresh_tips);
        bindHeaderViews();
    }

    /**
     * Overridable hook called at the end of initViews. initData later sets listeners on backButton
     * and closeButton, so an override must still assign both.
     */
    protected void bindHeaderViews() {
        backButton = viewFinder.findView(R.id.ib_back);
        closeButton = viewFinder.findView(R.id.ib_close);
        titleView = viewFinder.findView(R.id.head_title_mid);
    }

    @Override
    protected void initData() {
        super.initData();
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        viewFinder.findView(R.id.btn_web_refresh).setOnClickListener(this);
        // The retry button and the whole retry panel both lead to onRetry.
        refreshLayout.setOnClickListener(this);

    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public TextView getCloseView() {
        return closeButton;
    }

    @Override
    public void showRefreshLayout() {
        // The web view is set to GONE rather than INVISIBLE, so the retry panel takes its space.
        refreshLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        refreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The inflater comes from the activity's system service rather than the one passed in.
        // Passing false leaves attaching the view to the container to the fragment framework.
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        return mInflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onClick(View v) {
        // Click IDs not listed here are ignored.
        switch (v.getId()) {
            case R.id.ib_close:
                getPresenter().onClose();
                break;
            case R.id.ib_back:
                getPresenter().onBackPressed();
                break;
            case R.id.btn_web_refresh:
            case R.id.layout_web_refresh:
                getPresenter().onRetry();
                break;
            default:
                break;
        }
    }
}
