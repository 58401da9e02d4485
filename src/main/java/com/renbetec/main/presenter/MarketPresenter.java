/*
 * Feeds a drawer list of trading pairs. loadSymbols builds the tab titles and picks the pair
 * symbols and mode for the chosen tab; bindAdapter attaches the adapter; subscribeData turns on
 * the market-overview websocket feed and requests prices. Each price batch goes through
 * buildItems, which turns prices for the chosen symbols into MarketItem rows, adds placeholder
 * rows for unpriced symbols, sorts them and stores them in MarketDataModel; refreshItems then
 * copies the model's rows into the adapter's list. Call loadSymbols before bindAdapter and
 * subscribeData, since both read the symbols and mode it sets; unsubscribeAll ends the feed and
 * the pending price request.
 */
package com.renbetec.main.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.Logger;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.homemarket.bean.MarketOverviewResponse;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.homemarket.model.MarketDataModel;
import com.renbetec.index.bean.PartitionBean;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.main.ui.HuobiMainView;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;
import com.renbetec.websocket.SocketManager;
import com.renbetec.websocket.bean.MarketOverviewSub;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;

public class MarketPresenter {


    /**
     * Held weakly so this presenter does not keep the view alive; getView() therefore returns null
     * once the view has been collected.
     */
    private WeakReference<HuobiMainView> viewRef;
    /**
     * Backing list of the adapter; it is changed in place and followed by notifyDataSetChanged, so
     * the adapter shows whatever this list holds.
     */
    private List<ViewHandlerNamed> items;
    public EasyAdapter<ViewHandlerNamed> adapter;
    /**
     * Pair symbols of the current tab, set by loadSymbols and replaced when favorites reload; null
     * when tab 0 has no cached favorites.
     */
    private String[] symbols;

    /**
     * Pair to mark as selected in the next built rows.
     */
    private String selectedSymbol;
    /**
     * Symbols whose prices become rows; insertion order matters because updateRanks turns it into
     * the favorites sort order.
     */
    private Set<String> selectedSymbols = new LinkedHashSet<>();
    /*是否显示我的交易区 的数据，或者是全站数据*/
    private boolean isTradeAreaMode;
    private int partitionIndex;
    private TradeType tradeType;

    /**
     * Last price string seen per symbol, which comparePrice compares the new price against to get
     * the trend.
     */
    private Map<String, String> lastPrices = new HashMap<>();
    /**
     * Position of each favorite in selectedSymbols, used to keep favorite rows in their saved
     * order.
     */
    private Map<String, Integer> symbolRanks = new HashMap<>();

    public String[] getSymbols() {
        return symbols;
    }

    public MarketPresenter(HuobiMainView viewRef) {
        this.viewRef = new WeakReference<>(viewRef);
        items = new ArrayList<>();
        adapter = new EasyAdapter<>(items);
    }

    public EasyAdapter<ViewHandlerNamed> getAdapter() {
        return adapter;
    }

    private HuobiMainView getView() {
        return viewRef.get();
    }

    /**
     * Tabs are built as favorites first, then one tab per configured partition (PRO only), then
     * either one trade-area tab or one tab per name; symbols and isTradeAreaMode are then set for
     * the tab at partitionIndex.
     */
    public void loadSymbols(int partitionIndex, TradeType tradeType, Activity context) {
        this.tradeType = tradeType;
        this.partitionIndex = partitionIndex;
        List<String> tabTitles = new ArrayList<>();
        List<String> titles;
        // PRO uses symbol names, MARGIN quote currency names, other types coin names; with no
        // names nothing is set and the view's tabs stay unchanged.
        if (TradeType.PRO == tradeType) {
            titles = SymbolHelper.getSymbolNameSet();
        } else if (TradeType.MARGIN == tradeType) {
            titles = SymbolHelper.getQuoteCurrencyNames();
        } else {
            titles = SymbolHelper.getCoinNames();
        }
        if (titles == null) {
            return;
        }
        // Sorts names by configured weight, highest first, because the comparator compares o2's
        // weight to o1's; e.g. weights 3 and 8 put the 8 first. If a parse fails, any weight not
        // yet parsed stays 0.
        Collections.sort(titles, (o1, o2) -> {
            Integer weight1 = 0, weight2 = 0;
            try {
                weight1 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(o2, tradeType));
                weight2 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(o1, tradeType));

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return weight1.compareTo(weight2);
        });
        // Tab 0 is always the favorites tab, which is why partition and name tabs are offset by
        // one below.
        tabTitles.add(context.getString(R.string.market_markets_collection));

        List<PartitionBean> partitions = AppConfigUtil.getPartitions();

        List<String> tempPartitions = new ArrayList<>();
        //存储按分区保存的数据，根据索引查找对应的list
        Map<String, List<String>> partitionMap = new HashMap<String, List<String>>();
        if (TradeType.PRO == tradeType) {
            if (partitions != null && partitions.size() > 0) {
                for (PartitionBean bean : partitions) {
                    tabTitles.add(bean.getPartition());
                    tempPartitions.add(bean.getPartition());
                    List<String> list = new ArrayList<>();
                    for (String symbol : bean.getSymbols()) {
                        SymbolInfo symbolInfo = SymbolHelper.getSymbolInfoAny(symbol);
                        // A symbol with no SymbolInfo is still kept; only an explicit "offline"
                        // state drops it.
                        if (symbolInfo != null && "offline".equals(symbolInfo.getState())) {
                            //不加入下架标的
                            continue;
                        }
                        list.add(symbol);
                    }
                    partitionMap.put(bean.getPartition(), list);
                }
            }
        }

        // When isLabuanActive() is true the name tabs are replaced by one trade-area tab, and any
        // tab past the partitions then shows all active symbols for the trade type.
        if (AppConfigUtil.isLabuanActive()) {
            tabTitles.add(context.getResources().getString(R.string.market_markets_trade_area));
        } else {
            tabTitles.addAll(titles);
        }

        // Tab 0 sets favorites mode, which makes buildItems rebuild its symbol set from symbols
        // and order rows by favorites rank.
        if (partitionIndex == 0) {
            List<String> cachedPairs = FavoriteTradingPairs.getCachedPairs();
            if (cachedPairs != null) {
                // For MARGIN only favorites that are margin symbols are kept, in their saved
                // order.
                if (TradeType.MARGIN == tradeType) {
                    List<String> marginSymbols = SymbolHelper.getSymbolNames(TradeType.MARGIN);
                    List<String> tempPairs = new ArrayList<>();
                    for (String pair : cachedPairs) {
                        if (marginSymbols != null && marginSymbols.contains(pair)) {
                            tempPairs.add(pair);
                        }
                    }
                    symbols = tempPairs.toArray(new String[tempPairs.size()]);
                } else {
                    symbols = cachedPairs.toArray(new String[cachedPairs.size()]);
                }
            } else {
                // With no cached favorites, bindAdapter adds nothing and leaves selectedSymbols
                // as it was (empty at first).
                symbols = null;
            }
            this.isTradeAreaMode = true;
        } else if (tempPartitions.contains(tabTitles.get(partitionIndex))) {
            //当index是大于0并且在分区的范围内
            symbols = partitionMap.get(tabTitles.get(partitionIndex)).toArray(new String[partitionMap.get(tabTitles.get(partitionIndex)).size()]);
            this.isTradeAreaMode = false;
        } else {
            //当index是大于0，并且在币的范围内
            List<String> quotes;
            if (AppConfigUtil.isLabuanActive()) {
                quotes = SymbolHelper.getActiveSymbols(tradeType);
            } else {
                // Name index is the tab index minus the favorites tab minus the partition tabs;
                // e.g. 2 partitions and partitionIndex 4 give 4 - 1 - 2 = 1, so quotes of
                // titles.get(1). Past the end it falls back to the first name's PRO quotes, and no
                // names give an empty list.
                int index = partitionIndex - 1 - tempPartitions.size();
                if (index <= titles.size() - 1) {
                    quotes = SymbolHelper.getQuoteSymbols(titles.get(index), tradeType);
                } else {
                    if (titles.size() > 0) {
                        quotes = SymbolHelper.getQuoteSymbols(titles.get(0), TradeType.PRO);
                    } else {
                        quotes = new ArrayList<>();
                    }
                }
            }
            symbols = quotes.toArray(new String[quotes.size()]);
            this.isTradeAreaMode = false;
        }

        // Titles are published only after symbols and the mode are set.
        getView().setTabTitles(tabTitles);

    }

    /**
     * Does nothing while symbols is null; otherwise preloads the adapter's list with the model's
     * current rows, attaches the adapter to the drawer list, and seeds selectedSymbols from
     * symbols in the same order.
     */
    public void bindAdapter() {
        if (symbols != null) {
            items.addAll(MarketDataModel.getInstance().getMarketItems());
            getView().getDrawerRecyclerView().setAdapter(adapter);
            selectedSymbols = new LinkedHashSet<>(Arrays.asList(getSymbols()));
        }
    }

    /**
     * The overview feed is always turned on first. In favorites mode the favorites are reloaded
     * and symbols recomputed as loadSymbols does for tab 0 before prices are requested; other
     * modes request prices right away.
     */
    public void subscribeData(Context context) {
        subscribeOverview(true);
        if (isTradeAreaMode) {
            FavoriteTradingPairs.loadFavorites(false, context)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new EmptySubscriber<List<String>>() {
                        @Override
                        public void onNext(List<String> list) {
                            super.onNext(list);
                            // Checked again because the favorites load is asynchronous and
                            // loadSymbols may have switched to another tab before it returns; then
                            // nothing is refreshed here.
                            if (isTradeAreaMode) {
                                List<String> cachedPairs = FavoriteTradingPairs.getCachedPairs();
                                // If the cache is still null, symbols keep their earlier value,
                                // yet prices are still refreshed.
                                if (cachedPairs != null) {
                                    if (TradeType.MARGIN == tradeType) {
                                        List<String> marginSymbols = SymbolHelper.getSymbolNames(TradeType.MARGIN);
                                        List<String> tempPairs = new ArrayList<>();
                                        for (String pair : cachedPairs) {
                                            if (marginSymbols != null && marginSymbols.contains(pair)) {
                                                tempPairs.add(pair);
                                            }
                                        }
                                        symbols = tempPairs.toArray(new String[tempPairs.size()]);
                                    } else {
                                        symbols = cachedPairs.toArray(new String[cachedPairs.size()]);
                                    }
                                }
                                refreshPrices();
                            }
                        }
                    });
        } else {
            refreshPrices();
        }
    }

    /**
     * The earlier price request is unsubscribed first so its late result cannot overwrite newer
     * rows, and a fresh subscriber is made because an RxJava Subscriber stays unsubscribed once
     * unsubscribed.
     */
    private void refreshPrices() {
        if (priceSubscriber != null) {
            priceSubscriber.unsubscribe();
        }
        priceSubscriber = createPriceSubscriber();
        MarketDataModel.getInstance().requestPrices()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(priceSubscriber);
    }

    //注册行情总览
    public void subscribeOverview(boolean isSubscribe) {
        // The same subscribe or unsubscribe message and callback go to both the PRO and HADAX
        // sockets, each only if its manager exists.
        if (SocketManager.getInstance(TradeType.PRO) != null) {
            SocketManager.getInstance(TradeType.PRO).send(new MarketOverviewSub(isSubscribe), overviewCallback);
        }
        if (SocketManager.getInstance(TradeType.HADAX) != null) {
            SocketManager.getInstance(TradeType.HADAX).send(new MarketOverviewSub(isSubscribe), overviewCallback);
        }
    }

    /**
     * Reverses subscribeData: turns the overview feed off and drops the pending price request.
     */
    public void unsubscribeAll() {
        subscribeOverview(false);
        if (priceSubscriber != null) {
            priceSubscriber.unsubscribe();
        }
    }

    /**
     * Subscriber of the current price request, replaced on each refreshPrices.
     */
    private Subscriber priceSubscriber;

    //价格数据的订阅者
    protected Subscriber<List<SymbolPrice>> createPriceSubscriber() {
        return new EmptySubscriber<List<SymbolPrice>>() {
            @Override
            public void onStart() {
                super.onStart();
                Logger.debug("start enter");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                Logger.debug("after enter");
            }

            @Override
            public void onNext(List<SymbolPrice> list) {
                super.onNext(list);
                buildItems(list);
                refreshItems();

                if (MarketDataModel.getInstance().getMarketItems().isEmpty() && isTradeAreaMode) {
                    getView().showEmpty();
                } else {
                    getView().showContent();
                }
                Logger.debug("showTradeDrawerContent");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.error("fail to get real price");
            }
        };
    }

    /**
     * Makes one row per selected symbol and stores the list in MarketDataModel, replacing its
     * rows; with no selected symbols an empty list is stored. Priced rows come from prices,
     * unpriced symbols get placeholders, and the whole list is sorted.
     */
    private void buildItems(List<SymbolPrice> prices) {
        List<MarketItem> marketItems = new ArrayList<>();
        Set<String> staticSymbols = new HashSet<>();
        Map<String, SymbolPrice> cachedPriceMap = CurrencyPricing.getCachedSymbolPrices();
        // In favorites mode the selected set and ranks are rebuilt from symbols on every batch, so
        // a favorites reload takes effect here; other modes keep the set from bindAdapter.
        if (isTradeAreaMode) {
            if (getSymbols() != null) {
                selectedSymbols.clear();
                selectedSymbols.addAll(Arrays.asList(getSymbols()));
                updateRanks(selectedSymbols);
            } else {
                selectedSymbols.clear();

            }
        }
        if (selectedSymbols.size() > 0) {
            //动态请求
            for (SymbolPrice dynamicPrice : prices) {
                // Every received price, selected or not, is written into the map returned by
                // getCachedSymbolPrices.
                cachedPriceMap.put(dynamicPrice.getSymbol(), dynamicPrice);
                if (selectedSymbols.contains(dynamicPrice.getSymbol())) {
                    MarketItem item = new MarketItem(1);
                    String baseCurrencyName = SymbolHelper.getBaseCurrencyAny(dynamicPrice.getSymbol());
                    String quoteCurrencyName = SymbolHelper.getQuoteCurrencyAny(dynamicPrice.getSymbol());
                    // The symbol is marked as handled before the name check below, so a favorite
                    // lacking a base or quote name gets no row at all, neither priced nor
                    // placeholder.
                    staticSymbols.add(dynamicPrice.getSymbol());
                    // Favorites can mix trade types, so state and type come from each symbol;
                    // other tabs use the tab's tradeType.
                    if (isTradeAreaMode) {
                        if (TextUtils.isEmpty(baseCurrencyName) || TextUtils.isEmpty(quoteCurrencyName)) {
                            continue;
                        }
                        item.setState(SymbolHelper.getSymbolOf(dynamicPrice.getSymbol(), TradeType.from(dynamicPrice.getSymbol())));
                        item.setTradeType(TradeType.from(dynamicPrice.getSymbol()));
                    } else {
                        baseCurrencyName = SymbolHelper.getBaseCurrencyAny(dynamicPrice.getSymbol());
                        item.setState(SymbolHelper.getSymbolOf(dynamicPrice.getSymbol(), tradeType));
                        item.setTradeType(tradeType);
                    }
                    if (dynamicPrice.getSymbol().equals(selectedSymbol)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    item.setBaseCurrency(baseCurrencyName.toUpperCase(Locale.US));
                    // A missing close is compared as "0", so it reads as a drop (2) when the last
                    // price was positive.
                    item.setPriceTrend(dynamicPrice.getClose() == null ? comparePrice(dynamicPrice.getSymbol(), String.valueOf(0)) : comparePrice(dynamicPrice.getSymbol(), String.valueOf(dynamicPrice.getClose())));
                    item.setSymbolPrice(dynamicPrice);
                    item.setTradeAreaMode(isTradeAreaMode);
                    marketItems.add(item);
                }
            }
            //静态请求
            int group1 = selectedSymbols.size();

            String[] group2 = getSymbols();
            for (int i = 0; i < group1; i++) {
                if (!staticSymbols.contains(group2[i])
                        && !group2[i].contains("bt1")
                        && !group2[i].contains("bt2")) {
                    MarketItem item = new MarketItem(1);
                    SymbolPrice price = new SymbolPrice();
                    price.setSymbol(group2[i]);
                    if (price.getSymbol().equals(selectedSymbol)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    String baseCurrencyName = SymbolHelper.getBaseCurrencyAny(group2[i]);
                    String quoteCurrencyName = SymbolHelper.getQuoteCurrencyAny(group2[i]);
                    if (isTradeAreaMode) {
                        item.setState(SymbolHelper.getSymbolOf(price.getSymbol(), TradeType.from(price.getSymbol())));
                        item.setTradeType(TradeType.from(price.getSymbol()));
                    } else {
                        baseCurrencyName = SymbolHelper.getBaseCurrencyAny(group2[i]);
                        item.setState(SymbolHelper.getSymbolOf(price.getSymbol(), tradeType));
                        item.setTradeType(tradeType);
                    }
                    item.setBaseCurrency(baseCurrencyName.toUpperCase(Locale.US));
                    // The empty price is stored as the last price and read as 0, so the trend is 2
                    // after a positive last price and 3 otherwise.
                    item.setPriceTrend(comparePrice(price.getSymbol(), ""));
                    item.setSymbolPrice(price);
                    item.setTradeAreaMode(isTradeAreaMode);
                    // Inserting at min(i, size) puts the placeholder near its position in symbols;
                    // e.g. with 2 rows so far, i = 5 appends at index 2.
                    marketItems.add(Math.min(i, marketItems.size()), item);
                }
            }

            //对搜藏的交易对进行排序
            if (isTradeAreaMode) {
                // Favorites sort by rank ascending, since the comparator compares o1's rank to
                // o2's, so rows follow the saved favorites order.
                Collections.sort(marketItems, (o1, o2) -> {
                    Integer weight1 = 0, weight2 = 0;
                    try {
                        weight1 = symbolRanks.get(o2.getSymbol());
                        weight2 = symbolRanks.get(o1.getSymbol());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return weight2.compareTo(weight1);
                });
            } else {
                // Other tabs sort by symbol weight, highest first, because the comparator compares
                // o2's weight to o1's; a failed parse leaves any weight not yet parsed at 0.
                Collections.sort(marketItems, (o1, o2) -> {
                    Integer weight1 = 0, weight2 = 0;
                    try {
                        weight1 = Integer.valueOf(SymbolHelper.getSymbolWeight(o2.getSymbol(), tradeType));
                        weight2 = Integer.valueOf(SymbolHelper.getSymbolWeight(o1.getSymbol(), tradeType));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return weight1.compareTo(weight2);
                });
            }

        }
        // Stored even when empty, which clears the previous tab's rows from the model.
        MarketDataModel.getInstance().setMarketItems(marketItems);
    }


    /**
     * Parses each overview message with fastjson and applies it only while the view exists and
     * reports alive, so updates after the view is gone are dropped.
     */
    private WebSocketCallback<MarketOverviewResponse> overviewCallback = new WebSocketCallback<MarketOverviewResponse>() {
        @Override
        public MarketOverviewResponse parse(String message) {
            return JSON.parseObject(message, MarketOverviewResponse.class);
        }

        @Override
        public void onResponse(MarketOverviewResponse data) {
            if (getView() != null && getView().isAlive()) {
                MarketDataModel.getInstance().updateOverview(data);
            }
        }
    };


    //根据此次获取到的价格和对应的缓存价格对比, level为当前价格对比次新价格
    private int comparePrice(String currencySymbol, String priceTop) {
        // Returns 1 when priceTop is above the symbol's last stored price, 2 when below, 3 when
        // equal; missing or empty strings count as 0. priceTop becomes the stored price, so e.g.
        // last "1.5" and new "1.7" give 1 and "1.7" is compared next time. A parse failure returns
        // 3 and leaves the stored price unchanged.
        int level = 3;
        try {
            float priceBottom = TextUtils.isEmpty(lastPrices.get(currencySymbol)) ? 0f : Float.valueOf(lastPrices.get(currencySymbol));
            float symbolPriceTop = TextUtils.isEmpty(priceTop) ? 0f : Float.valueOf(priceTop);
            lastPrices.put(currencySymbol, priceTop);
            if (symbolPriceTop > priceBottom) {
                level = 1;
            } else if (symbolPriceTop < priceBottom) {
                level = 2;
            } else if (symbolPriceTop == priceBottom) {
                level = 3;
            }
        } catch (NumberFormatException e) {
            Logger.logException(e);
        }
        return level;
    }

    /**
     * Ranks follow the set's iteration order, which for the LinkedHashSet built from symbols is
     * the favorites order starting at 0; a repeated symbol keeps its first position.
     */
    private void updateRanks(Set<String> selectedSymbols) {
        symbolRanks.clear();
        int index = 0;
        for (String symbol : selectedSymbols) {
            symbolRanks.put(symbol, index++);
        }
    }

    /**
     * Rows reach the adapter only while the drawer is idle; otherwise the model holds the new rows
     * and the list shows the old ones until a batch arrives while idle.
     */
    private void refreshItems() {
        if (getView().isDrawerIdle()) {
            items.clear();
            items.addAll(MarketDataModel.getInstance().getMarketItems());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties only the adapter's list; the model's rows remain and come back with the next
     * refresh.
     */
    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes effect at the next buildItems, which marks the matching row selected.
     */
    public void setSelectedSymbol(String selectedSymbol) {
        this.selectedSymbol = selectedSymbol;
    }

}
