/*
 * Renders an order book for one trading symbol, acting as the view of a MarketDepthPresenter. It
 * shows buy and sell rows, a depth chart and column headers naming the base and quote currencies.
 * The presenter pushes data through renderBuyList, renderSellList, showDepthChart and
 * showPriceLabels, and it drives loading, error and empty states through the LoadingLayout from
 * getLoadingLayout. A retry click asks the presenter to refreshDepth(true). Rows are kept as child
 * views and rebound in place while the row count stays the same.
 */
package com.renbetec.market.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.adapter.list.ListAdapter;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.market.bean.MarketAmountPrice;
import com.renbetec.market.detail.MarketDepthPresenter;
import com.renbetec.trade.bean.TradeListItem;
import com.renbetec.view.DrawDepthChart;
import com.renbetec.view.LoadingLayout;

import java.util.List;
import java.util.Locale;

public class MarketInfoDepthFragment extends BaseFragment
        implements MarketDepthPresenter.DepthView {
    /**
     * Plain LinearLayouts filled by hand from an adapter, so every row stays inflated as a child
     * view.
     */
    private LinearLayout buyListLayout;
    private LinearLayout sellListLayout;
    private TextView priceView;//价格标签
    private TextView buyAmountView;//买单量标签
    private TextView sellAmountView;//卖单量标签
    private DrawDepthChart depthChart;//深度图
    private LoadingLayout loadingLayout;

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_info_depth, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        buyListLayout = (LinearLayout) viewFinder.findView(R.id.market_info_buy_list_ll);
        sellListLayout = (LinearLayout) viewFinder.findView(R.id.market_info_sell_list_ll);
        priceView = (TextView) viewFinder.findView(R.id.market_info_price_tv);
        buyAmountView = (TextView) viewFinder.findView(R.id.market_info_buy_amount_tv);
        sellAmountView = (TextView) viewFinder.findView(R.id.market_info_sell_amount_tv);
        depthChart = (DrawDepthChart) viewFinder.findView(R.id.market_info_depth_chart);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.depth_loading_layout);

        // With a null parent, layout attributes on the root of these layouts are not applied. The
        // same three kline_* layouts also back the trades tab.
        View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.kline_loading_view, null);
        loadingLayout.setLoadingView(loadingView);
        View errorView = LayoutInflater.from(getActivity()).inflate(R.layout.kline_error_view, null);
        loadingLayout.setErrorView(errorView);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.kline_empty_view, null);
        loadingLayout.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast holds because newPresenter's return type is MarketDepthPresenter, even when a
        // subclass overrides it.
        loadingLayout.setOnRetryClickListener(
                view -> ((MarketDepthPresenter) getPresenter()).refreshDepth(true)
        );
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    /**
     * Protected hooks through which createPresenter and createView get their objects, so a
     * subclass can swap either.
     */
    protected MarketDepthPresenter newPresenter() {
        return new MarketDepthPresenter();
    }

    protected MarketDepthPresenter.DepthView getPresenterView() {
        return this;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void renderBuyList(ListAdapter<TradeListItem> buyListAdapter) {
        // Skips rendering once isViewAlive reports false, so late data pushes don't touch the
        // rows.
        if (!isViewAlive()) {
            return;
        }
        // A changed row count drops every row and rebuilds; an equal count keeps the children and
        // rebinds each one. For example, 20 rows followed by 20 rows rebinds 20 views, while 20
        // followed by 18 clears the list and inflates 18.
        if (buyListAdapter.getCount() != buyListLayout.getChildCount()) {
            buyListLayout.removeAllViews();
        }

        for (int i = 0; i < buyListAdapter.getCount(); i++) {
            if (buyListLayout.getChildCount() > i) {
                // getView's return value is ignored here, so the adapter must update the view it
                // is given in place rather than return a new one.
                buyListAdapter.getView(i, buyListLayout.getChildAt(i), buyListLayout);
            } else {
                View view = buyListAdapter.getView(i, null, buyListLayout);
                buyListLayout.addView(view);
            }
        }
    }

    @Override
    public void renderSellList(ListAdapter<TradeListItem> sellListAdapter) {
        if (!isViewAlive()) {
            return;
        }
        // Same reuse scheme as renderBuyList, applied to the sell rows.
        if (sellListAdapter.getCount() != sellListLayout.getChildCount()) {
            sellListLayout.removeAllViews();
        }

        for (int i = 0; i < sellListAdapter.getCount(); i++) {
            if (sellListLayout.getChildCount() > i) {
                sellListAdapter.getView(i, sellListLayout.getChildAt(i), sellListLayout);
            } else {
                View view = sellListAdapter.getView(i, null, sellListLayout);
                sellListLayout.addView(view);
            }
        }
    }


    @Override
    public void showDepthChart(List<MarketAmountPrice> bidDataList,
                               List<MarketAmountPrice> askDataList,
                               String symbol) {
        // Sets both sides and the symbol before a single postInvalidate, which queues one redraw
        // and may be called off the UI thread.
        depthChart.setSellDataListValue(askDataList);
        depthChart.setBuyDataListValue(bidDataList);
        depthChart.setSymbol(symbol);
        depthChart.postInvalidate();
    }

    @Override
    public void showPriceLabels(String symbol) {
        // Upper-cases with Locale.US so the headers read the same on any device locale. Both
        // amount headers name the base currency and the price header names the quote currency; for
        // example, base btc and quote usdt gives BTC for the amounts and USDT for the price.
        String baseCurrency = SymbolHelper.getBaseCurrencyAny(symbol)
                                          .toUpperCase(Locale.US);
        String quoteCurrency = SymbolHelper.getQuoteCurrencyAny(symbol)
                                           .toUpperCase(Locale.US);
        buyAmountView.setText(String.format(getString(R.string.market_info_trade_depth_amount), baseCurrency));
        sellAmountView.setText(String.format(getString(R.string.market_info_trade_depth_amount), baseCurrency));
        priceView.setText(String.format(getString(R.string.market_info_trade_depth_price), quoteCurrency));
    }
}
