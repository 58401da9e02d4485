/*
 * Loads a web page into the view's WebView and shows a simulated loading progress bar. attach
 * reads the page address and symbol from the activity intent, configures the WebView settings,
 * installs PageLoadClient and loads the page, then titles the screen with the symbol's uppercased
 * base currency. PageLoadClient's page start and finish events call startProgress and
 * finishProgress, which start and stop progressTask; that task raises the bar every 200 ms up to a
 * cap.
 */
package com.renbetec.market.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renbetec.app.HuobiApplication;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.trade.bean.TradeType;

import java.util.Locale;

public class TradingViewPresenter extends ActivityPresenter<TradingViewPresenter.TradingViewView> {

    public interface TradingViewView extends HuobiView {
        void showTitle(String symbol);

        ProgressBar getProgressBar();

        WebView getWebView();
    }

    private String url;

    private WebSettings webSettings;

    private String symbol;

    private int progress = 0;
    /**
     * Shared by all instances: four steps of 20 reach the cap of 80 after 800 ms, and the bar
     * stays there until the page finishes.
     */
    private static int progressMax = 80;
    private static int progressStep = 20;

    @Override
    public void attach(BaseCoreActivity activity, TradingViewView view) {
        super.attach(activity, view);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Without an address nothing is loaded, as the check before loadUrl skips an empty
            // url.
            url = intent.getStringExtra("tradingview_url");
            symbol = intent.getStringExtra("tradingview_symbol");
        }

        // CookieManager is a process-wide singleton, so cookie acceptance applies to every WebView
        // in the app.
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings = getView().getWebView().getSettings();

        // setAllowUniversalAccessFromFileURLs exists from API 16, hence the guard.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // setMixedContentMode exists from API 21; MIXED_CONTENT_NEVER_ALLOW stops HTTPS pages from
        // loading HTTP resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置webView缓存
        String cacheDir = HuobiApplication.getInstance().getCacheDir().getAbsolutePath();

        // The app cache is kept under the application's cache directory.
        webSettings.setAppCachePath(cacheDir);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // The client is installed before loadUrl so the first page's start and finish events
        // already drive the progress bar.
        getView().getWebView().setWebViewClient(new PageLoadClient());

        if (!TextUtils.isEmpty(url)) {
            getView().getWebView().loadUrl(url);
        }

        if (Build.VERSION.SDK_INT >= 19) {

        }

        // The base currency is looked up as a PRO symbol whatever the intent says; if there is
        // none, showTitle is not called. Locale.US keeps the uppercasing independent of the device
        // language.
        if (!TextUtils.isEmpty(SymbolHelper.getBaseCurrencyOf(symbol, TradeType.PRO))) {
            String baseCurrency = SymbolHelper.getBaseCurrencyOf(symbol, TradeType.PRO).toUpperCase(Locale.US);
            getView().showTitle(baseCurrency);
        }
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Routes page start and finish events to the presenter's progress methods.
     */
    private class PageLoadClient extends WebViewClient {

        @Override //当点击链接时,希望覆盖而不是打开新窗口
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override //开始加载网页时要做的工作
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startProgress();
        }

        @Override //加载完成时要做的工作
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            finishProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the task stops its 200 ms reposting once the activity is destroyed.
        MainThreadHandler.getInstance().removeCallbacks(progressTask);
    }

    /**
     * Reposts itself every 200 ms until finishProgress or onDestroy removes it; reaching the cap
     * does not stop it.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            advanceProgress();
            MainThreadHandler.getInstance().postDelayed(this, 200);
        }
    };

    public void startProgress() {
        getView().getProgressBar().setVisibility(View.VISIBLE);
        progress = 0;
        getView().getProgressBar().setProgress(progress);
        // Removing before posting keeps a single progressTask pending when a new page starts while
        // another is still loading.
        MainThreadHandler.getInstance().removeCallbacks(progressTask);
        MainThreadHandler.getInstance().postDelayed(progressTask, 200);
    }

    public void finishProgress() {
        // Hides the bar and resets progress to 0, so the next page starts from an empty bar.
        getView().getProgressBar().setVisibility(View.GONE);
        progress = 0;
        getView().getProgressBar().setProgress(progress);
        MainThreadHandler.getInstance().removeCallbacks(progressTask);
    }

    public void advanceProgress() {
        // Drawn values run 20, 40, 60, 80; later steps still raise progress but leave the bar at
        // 80.
        progress += progressStep;
        if (progress <= progressMax) {
            getView().getProgressBar().setProgress(progress);
        }
    }
}
