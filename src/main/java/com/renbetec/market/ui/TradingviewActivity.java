/*
 * Hosts a web-based chart for one symbol with a top bar, a buy/sell bar and a toggle between
 * portrait and landscape, acting as the view of a TradingViewPresenter. The presenter reaches the
 * WebView and ProgressBar through getWebView and getProgressBar and sets the button labels through
 * showTitle. Both orientation buttons share one branch of onClick that flips isLandscape and
 * rearranges the views and margins. The buy and sell buttons open the screen behind
 * TabKeys.proKey, passing the presenter's symbol and a direction flag.
 */
package com.renbetec.market.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.market.detail.TradingViewPresenter;

public class TradingviewActivity extends BaseActivity
        implements View.OnClickListener, TradingViewPresenter.TradingViewView {
    private ImageView landscapeButton;// Switch to landscape button
    private ImageView portraitButton;// Switch to portrait button
    private ImageView returnButton;// Return button
    private Button buyButton;
    private Button sellButton;
    private RelativeLayout topBarLayout;
    private RelativeLayout webViewLayout;
    private LinearLayout tradeLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private View dividerView;// Divider under the web view

    /**
     * Tracks the mode last requested by the buttons, not the device's actual orientation. It
     * starts false and flips on every tap of either orientation button.
     */
    private boolean isLandscape = false;// Whether the screen is in landscape

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the base class; the orientation layout is applied in onClick.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tradingview;
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) viewFinder.findView(R.id.tradingview_progress);
        webView = (WebView) viewFinder.findView(R.id.tradingview_webview);
        landscapeButton = (ImageView) viewFinder.findView(R.id.tradingview_change_landscape);
        returnButton = (ImageView) viewFinder.findView(R.id.tradingview_return);
        buyButton = (Button) viewFinder.findView(R.id.tradingview_trade_buy);
        sellButton = (Button) viewFinder.findView(R.id.tradingview_trade_sell);
        topBarLayout = (RelativeLayout) viewFinder.findView(R.id.tradingview_topbar_layout);
        tradeLayout = (LinearLayout) viewFinder.findView(R.id.tradingview_trade_layout);
        portraitButton = (ImageView) viewFinder.findView(R.id.tradingview_change_portrait);
        dividerView = viewFinder.findView(R.id.tradingview_divider);
        webViewLayout = (RelativeLayout) viewFinder.findView(R.id.tradingview_webview_layout);
    }

    @Override
    protected void initData() {
        // All five buttons report to this activity, and onClick dispatches on the view id.
        landscapeButton.setClickable(true);
        landscapeButton.setOnClickListener(this);
        portraitButton.setClickable(true);
        portraitButton.setOnClickListener(this);
        returnButton.setClickable(true);
        returnButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tradingview_change_landscape:
            case R.id.tradingview_change_portrait:
                // Either button toggles the mode, so the result depends only on how many taps
                // there have been, not on which button was pressed.
                isLandscape = !isLandscape;
                // These casts assume webViewLayout sits in a FrameLayout and webView in a
                // RelativeLayout; any other parent type throws ClassCastException.
                FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) webViewLayout.getLayoutParams();
                RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                if (isLandscape) {
                    // Landscape hides the top bar, trade bar, divider and progress bar and zeroes
                    // both margins, so the web view is no longer inset.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    topBarLayout.setVisibility(View.GONE);
                    tradeLayout.setVisibility(View.GONE);
                    portraitButton.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // The edited params are set back so that the layout picks up the new margin.
                    webViewLayoutParams.topMargin = 0;
                    webViewLayout.setLayoutParams(webViewLayoutParams);
                    webViewParams.bottomMargin = 0;
                    webView.setLayoutParams(webViewParams);
                } else {
                    // Portrait restores the bars and the progress bar and resets both margins. The
                    // divider stays hidden in both modes.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    topBarLayout.setVisibility(View.VISIBLE);
                    tradeLayout.setVisibility(View.VISIBLE);
                    portraitButton.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // getDimension returns pixels as a float, and the cast truncates it; for
                    // example, 48.75 becomes 48.
                    webViewLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_bar_height);
                    webViewLayout.setLayoutParams(webViewLayoutParams);
                    webViewParams.bottomMargin = (int) getResources().getDimension(R.dimen.tradingview_kline_trade_height);
                    webView.setLayoutParams(webViewParams);
                }
                break;
            case R.id.tradingview_return:
                finish();
                break;
            case R.id.tradingview_trade_buy:
                // Opens the screen for the TabKeys.proKey action with the symbol under symbolId
                // and trade_driection set to true for buy; the sell button sends false.
                startActivity(new Intent(TabKeys.proKey)
                        .putExtra("symbolId", ((TradingViewPresenter) getPresenter()).getSymbol())
                        .putExtra("trade_driection", true));
                break;
            case R.id.tradingview_trade_sell:
                startActivity(new Intent(TabKeys.proKey)
                        .putExtra("symbolId", ((TradingViewPresenter) getPresenter()).getSymbol())
                        .putExtra("trade_driection", false));
                break;
            default:
                break;
        }
    }

    protected TradingViewPresenter newPresenter() {
        return new TradingViewPresenter();
    }


    protected TradingViewPresenter.TradingViewView getPresenterView() {
        return this;
    }

    @Override
    public void showTitle(String symbol) {// Buy / sell button labels with the coin name
        // Fills the given symbol into the buy and sell format strings.
        buyButton.setText(String.format(getString(R.string.trading_view_buy), symbol));
        sellButton.setText(String.format(getString(R.string.trading_view_sell), symbol));
    }
}
