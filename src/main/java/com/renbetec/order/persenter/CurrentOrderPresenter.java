/*
 * Loads the current orders for one trade type into a paged list and lets the user narrow them by
 * symbols and a filter type. attach reads the symbol and trade type from the launching intent,
 * registers on the EventBus, builds a PageLoader with page size 20 backed by the inner data
 * source, and starts the first load. applyFilter checks the requested symbols against the spot
 * symbol names, stores symbols and filterType, then reloads. The data source reads those fields on
 * every load, so they must be set before reload is called. A TokenErrorEvent sends the user back
 * to a trading tab, and any SortIndex event reloads the list.
 */
package com.renbetec.order.persenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.order.data.OrderDataManager;
import com.renbetec.order.bean.OrderBean;
import com.renbetec.page.PageLoader;
import com.renbetec.trade.asset.SelectedSymbolStore;
import com.renbetec.trade.bean.SortIndex;
import com.renbetec.trade.bean.TradeType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class CurrentOrderPresenter extends ActivityPresenter<CurrentOrderPresenter.CurrentOrderView> {
    private PageLoader<ViewHandlerNamed> pageHelper;
    /**
     * symbol comes from the intent and is only displayed; symbols is the comma-separated filter
     * passed to every query and stays null until applyFilter stores a value.
     */
    private String symbol, symbols;

    /**
     * Must name a TradeType constant exactly, because each load passes it to TradeType.valueOf; it
     * falls back to PRO only when the intent exists but carries no value.
     */
    private String tradeType;
    private String filterType;
    private List<String> supportedSymbols;
    private String statusFilter;

    @Override
    public void attach(BaseCoreActivity activity, CurrentOrderView view) {
        super.attach(activity, view);
        // Paired with the unregister in onDestroy; attach must run once per instance, since
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            symbol = intent.getStringExtra("symbol");
            tradeType = intent.getStringExtra("extra_trade_type");
            if (TextUtils.isEmpty(tradeType)) {
                tradeType = TradeType.PRO.toString();
            }
            String symbolName = SymbolHelper.getSymbolNameAny(symbol);
            getView().showSymbol(symbolName);
        }
        // A fixed list of order states sent as the status filter in every query; nothing in this
        // class changes it afterwards.
        statusFilter = "submitted,partial-filled,created";
        // The page size of 20 matches the count in each CurrentOrderQuery and the take(20) in the
        // data source; keep all three equal.
        pageHelper = new PageLoader.Builder()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(20)
                .setHost(view)
                .setDataSource(loader)
                .build();
        // The first load runs at once, with symbols and filterType still null.
        pageHelper.reload();

        // Assigned after the first reload; applyFilter reads it, so applyFilter must not be called
        // before attach has finished.
        supportedSymbols = SymbolHelper.getSpotSymbolNames();
    }

    /**
     * When batchOnly is false, symbols must be non-empty and every comma-separated entry must be
     * in supportedSymbols; otherwise the empty state and a toast are shown and the previous filter
     * stays. For example, "a,b" with only "a" supported stops at "b". When batchOnly is true, any
     * value, including an empty one, is stored unchecked.
     */
    public void applyFilter(String symbols, boolean batchOnly, String filterType) {
        if (!batchOnly) {
            if (TextUtils.isEmpty(symbols)) {
                getView().getLoadingLayout().showEmpty();
                ToastUtils.showCustomShort(R.string.order_filter_no_symbol);
                return;
            }
            // split drops trailing empty strings, so "a," checks only "a", while ",a" yields a
            // leading empty entry that is checked like any other.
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


        // The fields change only after validation passes; reload then makes the data source read
        // them.
        this.filterType = filterType;
        this.symbols = symbols;
        pageHelper.reload();
    }

    /**
     * Paging is cursor-based: both loads send size 20 and offset 0, with -1 as the cursor for the
     * first page and the last item's id for later pages.
     */
    private PageLoader.DataSource<OrderBean> loader = new PageLoader.DataSource<OrderBean>() {
        @Override
        public Observable<List<OrderBean>> loadFirst() {
            // Null responses are filtered out, so toList then emits an empty list. Each order is
            // cast, tagged with current order type 2, and capped at 20; for example, 25 returned
            // orders yield the first 20.
            return OrderDataManager.getInstance().getOrders(false, TradeType.valueOf(tradeType), 0, symbols, new OrderDataManager.CurrentOrderQuery(20, 0, -1L, statusFilter, filterType))
                    .filter(list -> list != null)
                    .flatMap(Observable::from)
                    .map(it -> (OrderBean) it)
                    .map(it -> {
                        it.setCurrentOrderType(2);
                        return it;
                    })
                    .take(20)
                    .toList();
        }

        @Override
        public Observable<List<OrderBean>> loadNext(OrderBean lastItem) {
            // Same pipeline as loadFirst, with lastItem's id as the cursor; lastItem must not be
            // null.
            return OrderDataManager.getInstance().getOrders(false, TradeType.valueOf(tradeType), 0, symbols, new OrderDataManager.CurrentOrderQuery(20, 0, lastItem.getId(), statusFilter, filterType))
                    .filter(list -> list != null)
                    .flatMap(Observable::from)
                    .map(it -> (OrderBean) it)
                    .map(it -> {
                        it.setCurrentOrderType(2);
                        return it;
                    })
                    .take(20)
                    .toList();
        }

        @Override
        public Func1<? super OrderBean, ? extends Long> getDistinctKeySelector() {
            // The order id is the key used to tell items apart across pages.
            return it -> it.getId();
        }
    };

    public String getSymbol() {
        return symbol;
    }

    public String getTradeType() {
        return tradeType;
    }

    /**
     * 收到错误码事件时回到交易页并关闭当前页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onErrorCodeEvent(TokenErrorEvent event) {
        // Only PRO goes to the pro tab; every other trade type, HADAX included, goes to the margin
        // tab with the MARGIN selected symbol.
        if (TradeType.PRO.toString().equals(tradeType)) {
            getActivity().startActivity(new Intent(TabKeys.proKey).putExtra("symbolId", SelectedSymbolStore.getInstance().getSelectedSymbol(TradeType.PRO)));
        } else {
            getActivity().startActivity(new Intent(TabKeys.marginKey).putExtra("symbolId", SelectedSymbolStore.getInstance().getSelectedSymbol(TradeType.MARGIN)));
        }
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no threadMode it runs on the posting thread; the index's contents are ignored, and any
     * SortIndex event reloads.
     */
    @Subscribe
    @Keep
    public void updateOrderList(SortIndex index) {
        pageHelper.reload();
    }

    /**
     * showSymbol receives the display name resolved from the intent's symbol.
     */
    public interface CurrentOrderView extends PageLoader.PageHost {
        void showSymbol(String content);

    }


}
