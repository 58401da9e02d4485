/*
 * Shows one local page in a WebView, taking its URL and title from the intent extras LOCAL_URL and
 * LOCAL_TITLE. onCreate binds the views, configures the WebView and loads the URL.
 * PageWebViewClient then drives the UI: it swaps between the WebView and the refresh layout when a
 * page starts or fails, and it shows the close button whenever the WebView has back history. All
 * title-bar and refresh clicks go through onClick. There, back walks the WebView history before
 * finishing, and refresh reloads the same stored URL.
 */
package com.renbetec.otc.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.util.ToastUtils;

public class LocalWebActivity extends EmptyMVPActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = viewFinder.findView(R.id.webview);
        webView.setBackgroundResource(R.color.bg_all);

        progressBar = viewFinder.findView(R.id.pb_web_progress);
        progressBar.setVisibility(View.GONE);
        // refreshLayout must be assigned before initTitleBar runs, because initTitleBar registers
        // a click listener on it.
        refreshLayout = viewFinder.findView(R.id.layout_web_refresh);
        refreshLayout.setVisibility(View.INVISIBLE);
        refreshTipsText = viewFinder.findView(R.id.tv_web_refresh_tips);

        // initTitleBar also assigns headTitleText, so the page title can only be set after this
        // call.
        initTitleBar();

        // 拦截页面内的URL跳转
        webView.setWebViewClient(new PageWebViewClient());
        webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);

        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        // 禁止file域下的页面访问其他文件及跨域访问
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, lets a secure page load insecure subresources; below that the
            // WebView keeps its default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Both extras are read once here, and every later refresh reuses localUrl through loadUrl.
        localUrl = getIntent().getStringExtra("LOCAL_URL");
        localTitle = getIntent().getStringExtra("LOCAL_TITLE");

        headTitleText.setText(localTitle);

        loadUrl();
    }

    private WebView webView;
    private WebSettings webSettings;
    protected TextView headTitleText;
    protected TextView refreshTipsText;
    /**
     * title bar
     */
    protected TextView backButton;
    protected TextView closeButton;
    protected LinearLayout refreshLayout;
    protected ProgressBar progressBar;
    private String localUrl;
    private String localTitle;

    protected void initTitleBar() {
        backButton = viewFinder.findView(R.id.ib_back);
        closeButton = viewFinder.findView(R.id.ib_close);

        headTitleText = viewFinder.findView(R.id.head_title_mid);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        viewFinder.findView(R.id.btn_web_refresh).setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }



    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load hides the refresh layout, so a reload after an error brings the
            // WebView back into view.
            showWebView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app has handled the link. Since nothing is
            // loaded here, links clicked inside the page do not navigate, and the WebView stays on
            // the current page.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load failures for URLs with this custom scheme are ignored. Any other failing URL
            // swaps in the refresh layout and shows a short toast.
            if (!failingUrl.startsWith("huobiapp://")) {
                showErrorView();
                ToastUtils.showCustomShort(LocalWebActivity.this, R.string.string_load_page_error);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This is recomputed after every finished load. The close button is visible only while
            // the WebView can go back, so on the first page only the back button is offered.
            if (LocalWebActivity.this.getWebView() != null && LocalWebActivity.this.getWebView().canGoBack()) {
                LocalWebActivity.this.getCloseButton().setVisibility(View.VISIBLE);
            } else if (LocalWebActivity.this.getWebView() != null && !LocalWebActivity.this.getWebView().canGoBack()) {
                LocalWebActivity.this.getCloseButton().setVisibility(View.GONE);
            }
        }
    }

    /**
     * get webview
     *
     * @return webView
     */
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * get close button for control view visibility
     *
     * @return close button
     */
    public TextView getCloseButton() {
        return this.closeButton;
    }

    /**
     * showErrorView and showWebView toggle refreshLayout and webView in opposite directions, so
     * only one of the two is visible at a time.
     */
    public void showErrorView() {
        refreshLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public void showWebView() {
        refreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void loadUrl() {
        webView.loadUrl(localUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                goBackOrClose();
                break;
            case R.id.ib_close:
                closePage();
                break;
            // The refresh button and the whole refresh layout both reload localUrl, and
            // onPageStarted then hides the layout again.
            case R.id.btn_web_refresh:
            case R.id.layout_web_refresh:
                loadUrl();
                break;
            default:
                break;
        }
    }

    public void closePage() {
        this.finish();
    }

    /**
     * When history exists, this pops one entry and keeps the close button visible so the user can
     * still leave in one tap. With no history it finishes the activity, just as closePage does.
     */
    public void goBackOrClose() {
        if (this.getWebView() != null && this.getWebView().canGoBack()) {
            this.getWebView().goBack();
            this.getCloseButton().setVisibility(View.VISIBLE);
        } else {
            this.finish();
        }
    }
}
