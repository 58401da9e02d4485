/*
 * Loads finished orders for one trade type into a paged list and filters them by symbols and a
 * result tab. attach reads the symbol and trade type from the intent, builds a PageLoader with
 * page size 20 backed by the inner data source, starts the first load, then fetches the supported
 * spot symbols and registers on the EventBus. applyFilter validates the symbols, maps the tab
 * index to a states filter and reloads. The data source reads symbols and statesFilter on every
 * load, so both must be set before reload. A TokenErrorEvent opens a trading tab and closes the
 * activity.
 */
package com.renbetec.order.persenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.order.data.OrderDataManager;
import com.renbetec.page.PageLoader;
import com.renbetec.trade.asset.SelectedSymbolStore;
import com.renbetec.trade.bean.TradeOrderHistory;
import com.renbetec.trade.bean.TradeType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class HistoryOrderPresenter extends ActivityPresenter<HistoryOrderPresenter.HistoryOrderView> {
    private PageLoader<TradeOrderHistory> pageHelper;
    private String symbol, symbols;

    private String tradeType;
    private List<String> supportedSymbols;
    /**
     * Stays null until applyFilter runs with tab 0, 1 or 2, so the first load in attach sends a
     * null states filter.
     */
    private String statesFilter;
    private int tabIndex;

    @Override
    public void attach(BaseCoreActivity activity, HistoryOrderView view) {
        super.attach(activity, view);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            symbol = intent.getStringExtra("symbol");
            // Taken as given; it must name a TradeType constant, since every load passes it to
            // TradeType.valueOf.
            tradeType = intent.getStringExtra("extra_trade_type");
            String symbolName = SymbolHelper.getSymbolNameAny(symbol);
            getView().showSymbol(symbolName);
        }
        pageHelper = new PageLoader.Builder()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(20)
                .setHost(view)
                .setDataSource(loader)
                .build();
        // The load starts before supportedSymbols is set and before EventBus registration;
        // applyFilter needs supportedSymbols, so it must follow attach.
        pageHelper.reload();
        supportedSymbols = SymbolHelper.getSpotSymbolNames();
        EventBus.getDefault().register(this);
    }

    /**
     * When batchOnly is false, an empty symbols value, or any entry missing from supportedSymbols,
     * shows the empty state and a toast and leaves every field unchanged. When batchOnly is true,
     * the value is stored unchecked.
     */
    public void applyFilter(String symbols, boolean batchOnly, int tabIndex) {
        if (!batchOnly) {
            if (TextUtils.isEmpty(symbols)) {
                getView().getLoadingLayout().showEmpty();
                ToastUtils.showCustomShort(R.string.order_filter_no_symbol);
                return;
            }
            // split drops trailing empty strings, so "a," checks only "a", while ",a" checks a
            // leading empty entry too.
            if (symbols.contains(",")) {
                String[] list = symbols.split(",");
                for (String s : list) {
                    if (!supportedSymbols.contains(s)) {
                        getView().getLoadingLayout().showEmpty();
                        ToastUtils.showCustomShort(R.string.order_filter_no_symbol);
                        return;
                    }
                }
            } else if (!supportedSymbols.contains(symbols)) {
                getView().getLoadingLayout().showEmpty();
                ToastUtils.showCustomShort(R.string.order_filter_no_symbol);
                return;
            }

        }
        this.tabIndex = tabIndex;
        this.symbols = symbols;
        // Tab 0 sends all three states, tab 1 "partial-canceled,filled" and tab 2 "canceled" only.
        // Any other index keeps the previous filter but still reloads.
        switch (tabIndex) {
            case 0:
                statesFilter = "partial-canceled,filled,canceled";
                break;
            case 1:
                statesFilter = "partial-canceled,filled";
                break;
            case 2:
                statesFilter = "canceled";
                break;

        }
        pageHelper.reload();
    }

    /**
     * Uses query kind 2, with size 20, offset 0 and a cursor of -1 on the first page or the last
     * item's id afterwards. It has no null filter, type tag or take cap, so a page holds whatever
     * the call returns.
     */
    private PageLoader.DataSource<TradeOrderHistory> loader = new PageLoader.DataSource<TradeOrderHistory>() {
        @Override
        public Observable<List<TradeOrderHistory>> loadFirst() {
            return OrderDataManager.getInstance().getOrders(false, TradeType.valueOf(tradeType), 2, symbols, new OrderDataManager.HistoryOrderQuery(20, 0, -1L, statesFilter))
                    .flatMap(Observable::from)
                    .map(it -> (TradeOrderHistory) it)
                    .toList();
        }

        @Override
        public Observable<List<TradeOrderHistory>> loadNext(TradeOrderHistory lastItem) {
            return OrderDataManager.getInstance().getOrders(false, TradeType.valueOf(tradeType), 2, symbols, new OrderDataManager.HistoryOrderQuery(20, 0, lastItem.getId(), statesFilter))
                    .flatMap(Observable::from)
                    .map(it -> (TradeOrderHistory) it)
                    .toList();
        }

        @Override
        public Func1<? super TradeOrderHistory, ? extends Long> getDistinctKeySelector() {
            // The order id is the key used to tell items apart across pages.
            return it -> it.getId();
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到错误码事件时回到交易页并关闭当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onErrorCodeEvent(TokenErrorEvent event) {
        Intent intent;
        // PRO and HADAX both go to the pro tab with PRO's selected symbol; every other type goes
        // to the margin tab.
        if (TradeType.PRO == TradeType.valueOf(tradeType) || TradeType.HADAX == TradeType.valueOf(tradeType)) {
            intent = new Intent(TabKeys.proKey).putExtra("symbolId", SelectedSymbolStore.getInstance().getSelectedSymbol(TradeType.PRO));
        } else {
            intent = new Intent(TabKeys.marginKey).putExtra("symbolId", SelectedSymbolStore.getInstance().getSelectedSymbol(TradeType.MARGIN));
        }
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    public interface HistoryOrderView extends PageLoader.PageHost {
        void showSymbol(String content);

    }
}
