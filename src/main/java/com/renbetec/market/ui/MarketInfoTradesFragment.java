/*
 * Shows recent trades for one symbol as rows in a LinearLayout, acting as the view of a
 * MarketTradesPresenter, with price and amount headers naming the quote and base currencies. The
 * presenter pushes rows through renderTrades and headers through showLabels. It also drives
 * loading, error and empty states through the LoadingLayout it gets from getLoadingLayout. A retry
 * click calls requestTrades on the presenter again.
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
import com.renbetec.market.bean.MarketInfoTradesItem;
import com.renbetec.market.detail.MarketTradesPresenter;
import com.renbetec.view.LoadingLayout;

import java.util.Locale;

public class MarketInfoTradesFragment extends BaseFragment
        implements MarketTradesPresenter.TradesView {
    /**
     * Holds one child view per trade row; the rows are kept between renders while the count is
     * unchanged.
     */
    private LinearLayout tradesContainer;
    private TextView priceLabelView;
    private TextView amountLabelView;
    private LoadingLayout loadingLayout;

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_info_trades, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        tradesContainer = (LinearLayout) viewFinder.findView(R.id.market_info_trades_ll);
        priceLabelView = (TextView) viewFinder.findView(R.id.trades_price_label_tv);
        amountLabelView = (TextView) viewFinder.findView(R.id.trades_amount_label_tv);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.trades_loading_layout);

        // Uses the same loading, error and empty layouts as the depth tab, inflated without a
        // parent so their root layout attributes are not applied.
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
        // The cast holds because newPresenter's return type is MarketTradesPresenter, even in a
        // subclass override.
        loadingLayout.setOnRetryClickListener(view -> ((MarketTradesPresenter) getPresenter()).requestTrades());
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
    protected MarketTradesPresenter newPresenter() {
        return new MarketTradesPresenter();
    }

    protected MarketTradesPresenter.TradesView getPresenterView() {
        return this;
    }

    @Override
    public void renderTrades(ListAdapter<MarketInfoTradesItem> tradesAdapter) {
        // Skips rendering once isViewAlive reports false, so late pushes don't touch the rows.
        if (!isViewAlive()) {
            return;
        }
        // A count change costs a full rebuild. For example, 30 rows followed by 30 rebinds them in
        // place, while 30 followed by 25 clears the list and inflates 25 new views.
        if (tradesAdapter.getCount() != tradesContainer.getChildCount()) {
            tradesContainer.removeAllViews();
        }
        for (int i = 0; i < tradesAdapter.getCount(); i++) {
            if (tradesContainer.getChildCount() > i) {
                // getView's return value is ignored, so the adapter must update the given view in
                // place.
                tradesAdapter.getView(i, tradesContainer.getChildAt(i), tradesContainer);
            } else {
                View view = tradesAdapter.getView(i, null, tradesContainer);
                tradesContainer.addView(view);
            }
        }
    }

    @Override
    public void showLabels(String symbol) {
        // Locale.US keeps the upper-casing the same on every device locale.
        String baseCurrency = SymbolHelper.getBaseCurrencyAny(symbol)
                                          .toUpperCase(Locale.US);
        String quoteCurrency = SymbolHelper.getQuoteCurrencyAny(symbol)
                                           .toUpperCase(Locale.US);
        // The price header names the quote currency and the amount header the base currency; for
        // example, base eth and quote btc gives BTC for price and ETH for amount.
        priceLabelView.setText(String.format(getString(R.string.market_info_trade_top_price_label), quoteCurrency));
        amountLabelView.setText(String.format(getString(R.string.market_info_trade_top_amount_label), baseCurrency));
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

}
