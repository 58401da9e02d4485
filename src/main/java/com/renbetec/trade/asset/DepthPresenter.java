/*
 * Builds the ask and bid rows and the latest-price header from websocket depth and detail pushes
 * for currentSymbol. A depth push replaces the stored levels and sums element 1 of the first five
 * levels into running totals. Each row's fill bar is scaled to the larger side's total. A row is
 * marked when its element 0, rounded to the current step, equals a rounded price from the order
 * list. Steps are loaded through DepthCache, the chosen index is saved per trade type and symbol,
 * and a step change resubscribes with the new step key. A delayed task resubscribes whenever the
 * socket is not connected.
 */
package com.renbetec.trade.asset;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.list.ListAdapter;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.SpUtils;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.market.bean.MarketDetailResponse;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.order.bean.OrderBean;
import com.renbetec.trade.bean.AmountItem;
import com.renbetec.trade.bean.DepthsInfo;
import com.renbetec.trade.bean.PriceLevel;
import com.renbetec.trade.bean.TradeBuySellData;
import com.renbetec.trade.bean.TradeDepthResponse;
import com.renbetec.trade.bean.TradeListItem;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.listener.TradeItemClickListener;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.UserConfig;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.websocket.SocketManager;
import com.renbetec.websocket.bean.MarketDepthSub;
import com.renbetec.websocket.bean.MarketDetailSub;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

/**
 * 盘口列表数据模型
 */
public class DepthPresenter implements OrderListPresenter2.OnItemsChangedListener {
    /**
     * Sets how many placeholder rows initRows creates per side, and how many levels are summed,
     * scaled and shown.
     */
    public static int MAX_DEPTH_ROWS = 5;
    public static int DEFAULT_STEP_COUNT = 6;
    /**
     * Held weakly, so the presenter does not keep the view alive; getView() returns null once the
     * view has been collected.
     */
    private WeakReference<DepthView> viewRef;
    private OrderListPresenter2 orderListModel;
    /**
     * Levels from the last depth tick. Element 0 of each entry goes into the row's volume and is
     * rounded for matching; element 1 goes into the row's price and the running totals.
     */
    private List<Double[]> asks;
    private List<Double[]> bids;
    /**
     * Running sums of element 1 over the first MAX_DEPTH_ROWS levels, as built by
     * accumulateTotals.
     */
    private List<Double> bidTotals;
    private List<Double> askTotals;
    /**
     * Row models that initRows rebuilds and that are copied into askRowItems and bidRowItems for
     * the adapters.
     */
    private List<TradeListItem> askRows;
    private List<TradeListItem> bidRows;
    /**
     * The larger of the two sides' cumulative totals at the deepest shown level; this is the
     * denominator for the fill bars.
     */
    private double maxTotal;
    private AmountItem depthState;
    /**
     * Close price from the previous detail push, used to tell a rise from a fall; set to 0 by
     * resetDepth.
     */
    private double lastPrice;
    /**
     * These lists back the adapters and are refilled in place, so each adapter keeps the same list
     * instance.
     */
    private List<ViewHandlerNamed> askRowItems;
    private List<ViewHandlerNamed> bidRowItems;
    private ListAdapter<ViewHandlerNamed> askAdapter;
    private ListAdapter<ViewHandlerNamed> bidAdapter;
    /**
     * Price of the selected step level. When it is null or zero, rounding falls back to the
     * symbol's slippage precision.
     */
    private BigDecimal stepPrecision;
    //按买卖方向(0买/1卖)存储挂单价格
    private Map<Integer, Set<String>> orderPriceSets = new HashMap<>();
    /**
     * Largest decimal-place count seen among step values; -1 until steps load. In this class it is
     * only ever raised.
     */
    private int selectedStepIndex = -1;
    private Set<String> unusedPriceSet = new HashSet<>();
    /**
     * Sorted step levels per symbol, filled by loadDepthSteps.
     */
    private Map<String, List<PriceLevel>> stepsBySymbol;
    /**
     * Reused menu items for the step picker, which is used in handicap style one.
     */
    private List<MenuItem> menuItems = new ArrayList<>();

    public interface DepthView extends HuobiView {
        void updateAsks(ListAdapter<ViewHandlerNamed> adapter, boolean animate);

        /**
         * This and showLoading are called only through updateStepArrows, and only when handicap
         * style one is off.
         */
        void setArrowsEnabled(boolean leftEnabled);

        void showLoading(boolean shown);

        void updateBids(ListAdapter<ViewHandlerNamed> adapter, boolean animate);

        void showDepthState(AmountItem depthState);

        /**
         * currentStep is 1-based, i.e. the list index plus one.
         */
        void showStep(PriceLevel priceLevel, int currentStep);

        void showSymbol(String symbol);
    }

    /**
     * Returns null once the weakly held view has been collected.
     */
    public DepthView getView() {
        return viewRef.get();
    }

    private BottomMenuFragment menuFragment;

    /**
     * Registers itself as the order list's listener, so order changes re-run the highlighting. It
     * then builds placeholder rows and pushes them to the view without animation.
     */
    public DepthPresenter(final DepthView view, OrderListPresenter2 presenter, BottomMenuFragment menuFragment, TradeType tradeType) {
        orderListModel = presenter;
        this.tradeType = tradeType;
        orderListModel.setListener(this);
        viewRef = new WeakReference<>(view);
        askRowItems = new ArrayList<>();
        askAdapter = new ListAdapter<>(askRowItems);
        bidRowItems = new ArrayList<>();
        bidAdapter = new ListAdapter<>(bidRowItems);
        askRows = new ArrayList<>();
        bidRows = new ArrayList<>();
        initRows();
        depthState = new AmountItem();
        stepsBySymbol = new HashMap<>();
        notifyViews(false);
        this.menuFragment = menuFragment;
    }

    private TradeType tradeType;
    /**
     * Given to each filled row. On click it shows the row's volume value, truncated to the fee
     * precision of the row's label symbol.
     */
    private TradeItemClickListener rowClickListener = (item, view) -> {
        if (item != null) {
            getView().showSymbol(NumberUtils.truncate(item.getVolume(), PrecisionUtils.getFeePrecision(item.getLabel())));
        }
    };

    /**
     * parse turns the raw message into a TradeDepthResponse and onResponse applies it. Ticks for
     * any symbol other than currentSymbol are ignored, which drops pushes that arrive after a
     * switch or an unsubscribe.
     */
    private WebSocketCallback<TradeDepthResponse> depthCallback = new WebSocketCallback() {
        @Override
        public void onResponse(Object o) {
            handleDepth((TradeDepthResponse) o);
        }

        @Override
        public Object parse(String message) {
            return parseDepth(message);
        }

        public TradeDepthResponse parseDepth(String message) {
            return JSON.parseObject(message, TradeDepthResponse.class);
        }

        public void handleDepth(TradeDepthResponse response) {
            double askMax = 0;
            double bidMax = 0;
            if (response != null && response.getSymbol().equals(currentSymbol)) {
                // Price sets are rebuilt first, so highlighting uses the current stepPrecision and
                // the current order list.
                rebuildPriceSets();
                TradeBuySellData tick = response.getTick();
                asks = tick.getAsks();
                bids = tick.getBids();
                // At this point asks and bids already hold the new, possibly null, lists;
                // refreshRows skips a side whose list is null.
                if (asks == null || bids == null) {
                    return;
                }
                bidTotals = DepthPresenter.this.accumulateTotals(bids);
                askTotals = DepthPresenter.this.accumulateTotals(asks);
                // The total at the last shown level is that side's maximum, because totals are
                // cumulative; an empty list gives 0.
                int length = Math.min(MAX_DEPTH_ROWS, bidTotals.size());
                if (length < 1) {
                    bidMax = 0;
                } else {
                    bidMax = bidTotals.get(length - 1);
                }
                length = Math.min(MAX_DEPTH_ROWS, askTotals.size());
                if (length < 1) {
                    askMax = 0;
                } else {
                    askMax = askTotals.get(length - 1);
                }
                // Example: bid volumes 2, 3, 5 give totals 2, 5, 10 and bidMax 10; ask totals 4,
                // 12 give askMax 12; so maxTotal is 12.
                maxTotal = Math.max(bidMax, askMax);
                // Rows are rebuilt as placeholders first, so levels no longer present stop showing
                // old data.
                clearRows();
                //卖盘
                DepthPresenter.this.fillRows(currentSymbol, askRows, asks, askTotals, 1, maxTotal);
                //买盘
                DepthPresenter.this.fillRows(currentSymbol, bidRows, bids, bidTotals, 0, maxTotal);
                DepthPresenter.this.notifyViews(true);
            }
        }
    };
    /**
     * Tracks the latest close for currentSymbol. depthState's enabled flag becomes true when the
     * price rose and false when it fell against the previous push, and stays unchanged when the
     * price is equal.
     */
    private WebSocketCallback<MarketDetailResponse> detailCallback = new WebSocketCallback() {
        @Override
        public void onResponse(Object o) {
            handleDetail((MarketDetailResponse) o);
        }

        @Override
        public Object parse(String message) {
            return parseDetail(message);
        }

        public MarketDetailResponse parseDetail(String message) {
            return JSON.parseObject(message, MarketDetailResponse.class);
        }

        public void handleDetail(MarketDetailResponse response) {
            if (response != null && response.getSymbol().equals(currentSymbol)) {
                double newPrice = response.getTick().getClose();
                int compare = Double.compare(newPrice, lastPrice);
                depthState.setTitle(currentSymbol);
                depthState.setAmount(newPrice);
                if (compare != 0) {
                    if (compare > 0) {
                        depthState.setEnabled(true);
                    } else {
                        depthState.setEnabled(false);
                    }

                }
                // The first push after resetDepth compares against 0, so any positive close shows
                // as a rise.
                lastPrice = newPrice;
                //更新最新价格
                notifyViews(true);
            }
        }
    };

    /**
     * Creates MAX_DEPTH_ROWS rows per side with status 1 to 5 and no data. The first constructor
     * argument is 1 for asks and 0 for bids, matching the mode used in fillRows; the second is 1
     * only in handicap style one.
     */
    private void initRows() {
        int i = 0;
        for (int length = MAX_DEPTH_ROWS; i < length; i++) {
            if (UserConfig.getInstance().isHandicapStyleOne()) {
                TradeListItem item = new TradeListItem(1, 1);
                item.setStatus(i + 1);
                askRows.add(item);
                TradeListItem item1 = new TradeListItem(0, 1);
                item1.setStatus(i + 1);
                bidRows.add(item1);
            } else {
                TradeListItem item = new TradeListItem(1, 0);
                item.setStatus(i + 1);
                askRows.add(item);
                TradeListItem item1 = new TradeListItem(0, 0);
                item1.setStatus(i + 1);
                bidRows.add(item1);
            }

        }
        // In handicap style one the ask list is stored reversed, so its status runs 5 to 1 from
        // the top.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            Collections.reverse(askRows);
        }
    }

    /**
     * Sums element 1 over the first MAX_DEPTH_ROWS entries. An entry with fewer than two values is
     * skipped and adds no total, so the result can be shorter than the input. Example: element-1
     * values 2, 3, 5 give [2.0, 5.0, 10.0]. Null input gives an empty list.
     */
    private List<Double> accumulateTotals(List<Double[]> items) {
        List<Double> totals = new ArrayList();
        if (items != null) {
            double total = 0;
            int i = 0;
            for (int length = Math.min(MAX_DEPTH_ROWS, items.size()); i < length; i++) {
                if (items.get(i).length < 2) {
                    continue;
                }
                total = total + items.get(i)[1];
                totals.add(total);
            }
        }
        return totals;
    }

    /**
     * Writes the first min(MAX_DEPTH_ROWS, level count) levels into rows in place. Rows beyond
     * that are only deselected and keep their earlier values. mode 1 fills asks and mode 0 fills
     * bids.
     */
    private void fillRows(String symbol, List<TradeListItem> rows, List<Double[]> depthItems, List<Double> totals, int mode, double maxTotal) {
        int itemCount = Math.min(MAX_DEPTH_ROWS, depthItems.size());

        // In style one the ask rows are stored reversed for display. They are flipped here so that
        // index i lines up with level i, then flipped back at the end; the two reversals must stay
        // paired.
        if (mode == 1 && UserConfig.getInstance().isHandicapStyleOne()) {
            Collections.reverse(rows);
        }

        for (int i = 0; i < rows.size(); i++) {
            TradeListItem row = rows.get(i);
            row.setSelected(false);
            if (i < itemCount) {
                row.setSelected(true);
                row.setLabel(symbol);
                row.setVolume(depthItems.get(i)[0]);
                row.setPrice(depthItems.get(i)[1]);
                double total = totals.get(i);
                // Fill is a truncated percentage of maxTotal, with a minimum of 1. Example: a
                // total of 5 against a maxTotal of 12 gives (int) 41.67 = 41; a maxTotal of 0
                // gives 1.
                int fillDepth = (int) (Double.compare(maxTotal, 0d) == 0 ? 1.0 : 100.0 * total / maxTotal);
                if (fillDepth < 1) {
                    fillDepth = 1;
                }
                row.setPosition(fillDepth);
                row.setDetail(rowClickListener);
                row.setMode(mode);
                String currentValue = null;
                if (mode == 0) {
                    //买盘
                    if (stepPrecision == null || BigDecimal.ZERO.compareTo(stepPrecision) == 0) {
                        currentValue = NumberUtils.floor(String.valueOf(depthItems.get(i)[0]), PrecisionUtils.getSlippagePrecision(symbol));
                    } else {
                        BigDecimal currentBigDecimal = new BigDecimal(String.valueOf(depthItems.get(i)[0]));
                        // String.valueOf keeps the double's decimal form, not its exact binary
                        // value. Example with step 0.5: 101.37 / 0.5 = 202.74, floored to 202,
                        // times 0.5 gives "101.0".
                        currentValue = currentBigDecimal.divide(stepPrecision, 32, RoundingMode.FLOOR).setScale(0, RoundingMode.FLOOR).multiply(stepPrecision).toPlainString();
                    }
                } else {
                    //卖盘
                    if (stepPrecision == null || BigDecimal.ZERO.compareTo(stepPrecision) == 0) {
                        currentValue = NumberUtils.ceil(String.valueOf(depthItems.get(i)[0]), PrecisionUtils.getSlippagePrecision(symbol));
                    } else {
                        BigDecimal currentBigDecimal = new BigDecimal(String.valueOf(depthItems.get(i)[0]));
                        // Same as for bids but rounding up. Example with step 0.5: 101.37 / 0.5 =
                        // 202.74, raised to 203, times 0.5 gives "101.5".
                        currentValue = currentBigDecimal.divide(stepPrecision, 32, RoundingMode.CEILING).setScale(0, RoundingMode.CEILING).multiply(stepPrecision).toPlainString();
                    }
                }
                // A row is expanded when its rounded value is among the order prices for the same
                // side.
                if (orderPriceSets.get(mode) != null && orderPriceSets.get(mode).contains(currentValue)) {
                    row.setExpanded(true);
                } else {
                    row.setExpanded(false);
                }
            }
        }
        if (mode == 1 && UserConfig.getInstance().isHandicapStyleOne()) {
            Collections.reverse(rows);
        }
    }

    public double getLastPrice() {
        return lastPrice;
    }

    /**
     * Subscribes or unsubscribes using the step key currently in use.
     */
    public void subscribeDepth(String symbol, boolean unsubscribe) {
        doSubscribe(symbol, currentStepKey, unsubscribe);
    }

    /**
     * Does nothing if symbol is null or no socket exists for the trade type. currentSymbol and
     * currentStepKey change before anything is sent, so the callbacks accept or drop ticks at
     * once. Unsubscribing resets them to "" and "step0". A symbol whose group is pre-online is
     * sent only when its info has whitelisting enabled.
     */
    private void doSubscribe(String symbol, String stepItem, boolean unsubscribe) {
        if (symbol != null && SocketManager.getInstance(tradeType) != null) {
            if (unsubscribe) {
                currentSymbol = "";
                currentStepKey = "step0";
            } else {
                currentSymbol = symbol;
                currentStepKey = stepItem;
            }
            //预上线币对仅在白名单开启时订阅
            SymbolInfo symbolInfo = SymbolHelper.getSymbolInfo(symbol, tradeType);
            String symbolsOf = SymbolHelper.getSymbolOf(symbol, tradeType);
            if (symbolInfo != null && "pre-online".equals(symbolsOf)) {
                if (symbolInfo.isWhiteEnabled()) {
                    SocketManager.getInstance(tradeType).send(new MarketDepthSub(!unsubscribe, symbol, stepItem), depthCallback);
                    SocketManager.getInstance(tradeType).send(new MarketDetailSub(!unsubscribe, symbol), detailCallback);
                }
            } else {
                SocketManager.getInstance(tradeType).send(new MarketDepthSub(!unsubscribe, symbol, stepItem), depthCallback);
                SocketManager.getInstance(tradeType).send(new MarketDetailSub(!unsubscribe, symbol), detailCallback);
            }
            // refreshTask reposts itself while the socket is connected, so this starts a check
            // that repeats until an unsubscribe removes it.
            if (!unsubscribe) {
                MainThreadHandler.getInstance().postDelayed(refreshTask, 5000);
            } else {
                //如果为unsubscribe,清空之前refresh 的定时任务,清空样式
                MainThreadHandler.getInstance().removeCallbacks(refreshTask);
                resetDepth();
                notifyViews(false);
            }
        }
    }

    /**
     * Does what clearRows does, and also resets the price header and lastPrice.
     */
    public void resetDepth() {
        bidRows.clear();
        askRows.clear();
        initRows();
        depthState.resetAmount();
        lastPrice = 0.0;
    }

    /**
     * Replaces the rows with fresh placeholders. asks, bids and the totals are kept, so
     * refreshRows can fill the rows again.
     */
    public void clearRows() {
        bidRows.clear();
        askRows.clear();
        initRows();
    }

    /**
     * Refills rows from the last stored tick without animation, for example after the order list
     * or step changes. A side is skipped until a tick has set its data. Unlike handleDepth, it
     * neither clears the rows nor recomputes maxTotal.
     */
    public void refreshRows() {
        if (askRows != null && asks != null && askTotals != null) {
            fillRows(currentSymbol, askRows, asks, askTotals, 1, maxTotal);
            askRowItems.clear();
            askRowItems.addAll(askRows);
            if (getView() != null) {
                getView().updateAsks(askAdapter, false);
            }
        }
        if (bidRows != null && bids != null && bidTotals != null) {
            fillRows(currentSymbol, bidRows, bids, bidTotals, 0, maxTotal);
            bidRowItems.clear();
            bidRowItems.addAll(bidRows);
            if (getView() != null) {
                getView().updateBids(bidAdapter, false);
            }
        }
    }

    /**
     * Returns the live list that backs the adapter; it changes on every refresh.
     */
    public List<ViewHandlerNamed> getAskItems() {
        return askRowItems;
    }

    public List<ViewHandlerNamed> getBidItems() {
        return bidRowItems;
    }

    /**
     * Returns an empty list for a symbol whose steps have not loaded yet.
     */
    public List<PriceLevel> getCurrentSteps() {
        return stepsBySymbol.get(currentSymbol) == null ? new ArrayList<>() : stepsBySymbol.get(currentSymbol);
    }


    /**
     * An index of -1 (nothing saved) or one out of range falls back to step 0. The method saves
     * the index, unsubscribes the current step key and subscribes "step" plus the index. The
     * unsubscribe clears the rows and header and empties currentSymbol; the subscribe sets
     * currentSymbol back.
     */
    private void applyStep(String symbol, List<PriceLevel> list, int index) {
        if (list == null) {
            return;
        }
        if (index == -1 || list.size() <= index) {
            index = 0;
        }
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            buildStepMenu(list, index);
        } else {
            updateArrowsNonRtl(list, index);
        }
        SpUtils.putDefaultInt("sp_symbol_depth" + tradeType.toString() + symbol, index);
        doSubscribe(symbol, currentStepKey, true);
        doSubscribe(symbol, "step" + index, false);
        // This is false only for an empty list, where index is 0; in that case no precision is set
        // and no step is shown.
        if (list.size() - 1 >= index) {
            stepPrecision = new BigDecimal(list.get(index).getPrice());
            // Re-derives the price sets with the new precision, then refills rows from the stored
            // tick.
            DepthPresenter.this.onItemsChanged();
            getView().showStep(list.get(index), index + 1);
        }
    }

    /**
     * Builds one item per step, labelled 1 to n, with the selected index styled STRESS and the
     * rest COMMON. A click reaches menuClickListener, which uses the item's position as the step
     * index.
     */
    private void buildStepMenu(List<PriceLevel> list, int index) {
        int count = list.size();
        menuItems.clear();
        for (int i = 0; i < count; i++) {
            if (index == i) {
                menuItems.add(new MenuItem("", String.valueOf(i + 1), MenuItem.MenuItemStyle.STRESS, menuClickListener));
            } else {
                menuItems.add(new MenuItem("", String.valueOf(i + 1), MenuItem.MenuItemStyle.COMMON, menuClickListener));
            }
        }
        menuFragment.setMenuItems(menuItems);
    }


    /**
     * 非盘口样式一时，根据步进位置更新左右按钮状态
     */
    private void updateArrowsNonRtl(List<PriceLevel> list, int index) {
        // At the last step this passes (true, false), at the first step (false, true), and in
        // between (true, true). With a single step, index 0 is also the last step, so the first
        // branch applies.
        if (index >= list.size() -1) {
            updateStepArrows(true, false);
        } else if (index <= 0) {
            updateStepArrows(false, true);
        } else {
            updateStepArrows(true, true);
        }
    }

    /**
     * 重新构建 价格的set
     */
    private void rebuildPriceSets() {
        // Orders in state "created" are skipped. Buy orders go under key 0, rounded down; all
        // other orders go under key 1, rounded up, using the same rules as fillRows.
        orderPriceSets.clear();
        for (ViewHandlerNamed object : orderListModel.getItems()) {
            if (object instanceof OrderBean && ! ("created".equals(((OrderBean) object).getState())) ) {
                String currentBigDecimal;
                BigDecimal decimal = new BigDecimal(((OrderBean) object).getPrice());
                if (((OrderBean) object).isBuy()) {
                    if (stepPrecision != null && BigDecimal.ZERO.compareTo(stepPrecision) != 0) {
                        // Example with step 0.5: a buy at 101.2 gives 202.4, floored to 202, times
                        // 0.5 = "101.0". That is the same string a bid level of 101.37 produces,
                        // so that row is expanded.
                        currentBigDecimal = decimal.divide(stepPrecision, 32, RoundingMode.FLOOR).setScale(0, RoundingMode.FLOOR).multiply(stepPrecision).toPlainString();
                        if (orderPriceSets.get(0) == null) {
                            Set<String> orderSet = new HashSet<>();
                            orderSet.add(currentBigDecimal);
                            orderPriceSets.put(0, orderSet);
                        } else {
                            orderPriceSets.get(0).add(currentBigDecimal);
                        }
                    } else {
                        if (orderPriceSets.get(0) == null) {
                            Set<String> orderSet = new HashSet<>();
                            orderSet.add(NumberUtils.floor(decimal, PrecisionUtils.getSlippagePrecision(currentSymbol)));
                            orderPriceSets.put(0, orderSet);
                        } else {
                            orderPriceSets.get(0).add(NumberUtils.floor(decimal, PrecisionUtils.getSlippagePrecision(currentSymbol)));
                        }
                    }
                } else {
                    if (stepPrecision != null && BigDecimal.ZERO.compareTo(stepPrecision) != 0) {
                        currentBigDecimal = decimal.divide(stepPrecision, 32,RoundingMode.CEILING).setScale(0, RoundingMode.CEILING).multiply(stepPrecision).toPlainString();
                        if (orderPriceSets.get(1) == null) {
                            Set<String> orderSet = new HashSet<>();
                            orderSet.add(currentBigDecimal);
                            orderPriceSets.put(1, orderSet);
                        } else {
                            orderPriceSets.get(1).add(currentBigDecimal);
                        }
                    } else {
                        if (orderPriceSets.get(1) == null) {
                            Set<String> orderSet = new HashSet<>();
                            orderSet.add(NumberUtils.ceil(decimal, PrecisionUtils.getSlippagePrecision(currentSymbol)));
                            orderPriceSets.put(1, orderSet);
                        } else {
                            orderPriceSets.get(1).add(NumberUtils.ceil(decimal, PrecisionUtils.getSlippagePrecision(currentSymbol)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the order list when its items change, and by applyStep. It rebuilds the highlight
     * sets, then refills the rows.
     */
    @Override
    public void onItemsChanged() {
        rebuildPriceSets();
        refreshRows();
    }

    /**
     * Empties the stored levels in place. Rows already built keep their data, and the next
     * refreshRows only deselects them.
     */
    public void clearDepthLists() {
        if (asks != null) {
            asks.clear();
        }
        if (bids != null) {
            bids.clear();
        }
    }


    /**
     * Copies the row models into the adapter lists and hands the same adapters to the view;
     * nothing is pushed if the view is gone.
     */
    private void notifyViews(boolean anim) {
        askRowItems.clear();
        bidRowItems.clear();
        askRowItems.addAll(askRows);
        bidRowItems.addAll(bidRows);
        if (getView() != null) {
            getView().updateAsks(askAdapter, anim);
            getView().updateBids(bidAdapter, anim);
            getView().showDepthState(depthState);
        }
    }


    /**************************depth step part*************************************/
    public String currentStepKey = "step0";
    /**
     * The symbol whose pushes the callbacks accept; it is "" after an unsubscribe, so every push
     * is dropped. currentStepKey holds "step" plus the index in use.
     */
    public String currentSymbol = "";
    /**
     * While isConnected() returns true the check repeats every 5 s. Otherwise the current symbol is
     * resubscribed, which posts the next check.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!SocketManager.getInstance(tradeType).isConnected()) {
                DepthPresenter.this.subscribeDepth(currentSymbol, false);
            } else {
                MainThreadHandler.getInstance().postDelayed(this, 5000);
            }
        }
    };

    /**
     * Acts only outside handicap style one; in that style applyStep builds the step menu instead.
     */
    private void updateStepArrows(boolean leftEnabled, boolean showSpinner) {
        if (!UserConfig.getInstance().isHandicapStyleOne()) {
            getView().setArrowsEnabled(leftEnabled);
            getView().showLoading(showSpinner);
        }
    }

    /**
     * which is the item's position and is used directly as the step index; applyStep falls back to
     * 0 if it is out of range.
     */
    MenuItemOnClickListener menuClickListener = new MenuItemOnClickListener() {
        @Override
        public void onClickMenuItem(View v, MenuItem item, int which) {
            List<PriceLevel> enumElements = stepsBySymbol.get(currentSymbol);
            applyStep(currentSymbol, enumElements, which);
            menuFragment.dismiss();
        }
    };

    /**
     * The currentSymbol parameter shadows the field. The method moves the saved index one step
     * left or right, clamped to the list, and applies it. With nothing saved (-1), right gives 0
     * and left stays at -1, which applyStep treats as 0. Example: 6 steps, saved index 4, right
     * gives 5, the last step, so the arrows get (true, false).
     */
    public void stepDepth(String currentSymbol, boolean right, TradeType tradeType) {
        List<PriceLevel> list = stepsBySymbol.get(currentSymbol);
        if (list == null) {
            return;
        }
        this.tradeType = tradeType;
        int depthStep = SpUtils.getDefaultInt("sp_symbol_depth" + this.tradeType.toString() + currentSymbol, -1);
        if (right) {
            if (depthStep >= list.size() - 1) {
                updateStepArrows(true, false);
            } else {
                depthStep = depthStep + 1;
                if (depthStep >= list.size() - 1) {
                    updateStepArrows(true, false);
                } else {
                    updateStepArrows(true, true);
                }
            }
        } else {
            if (depthStep <= 0) {
                updateStepArrows(false, true);
            } else {
                depthStep = depthStep - 1;
                if (depthStep <= 0) {
                    updateStepArrows(false, true);
                } else {
                    updateStepArrows(true, true);
                }
            }
        }

        applyStep(currentSymbol, stepsBySymbol.get(currentSymbol), depthStep);
    }

    /**
     * Reads the saved index, gets depth info through DepthCache, makes a PriceLevel from element 0
     * of each depth-step value, and sorts them by PriceLevel's natural order. On the main thread
     * it then stores the list and applies the saved index. selectedStepIndex is first raised to at
     * least each value's own decimal count, so truncation is never asked to keep fewer places than
     * the value has.
     */
    public void loadDepthSteps(final String symbol, TradeType tradeType) {
        this.tradeType = tradeType;
        int index = SpUtils.getDefaultInt("sp_symbol_depth" + this.tradeType.toString() + symbol, -1);
        DepthCache.getInstance().getDepthInfo(symbol, this.tradeType)
                .map(DepthsInfo::getDepthSteps)
                .map(Map::values)
                .flatMap(Observable::from)
                .map(strings -> {
                    if (selectedStepIndex < NumberUtils.getDecimalPlaces(strings[0])) {
                        selectedStepIndex = NumberUtils.getDecimalPlaces(strings[0]);
                    }
                    return strings;
                })
                .map(strings -> selectedStepIndex > -1 ? new PriceLevel(symbol, NumberUtils.truncate(strings[0], selectedStepIndex)) : new PriceLevel(symbol, strings[0]))
                .toSortedList()
                .compose(RxTransformers.<List<PriceLevel>>applyIoToMainWithLifecycle(DepthPresenter.this.getView()))
                .subscribe(CallbackSubscriber.<List<PriceLevel>>create(
                        () -> {
                            // Clears the existing list in place, so a list already returned by
                            // getCurrentSteps empties along with it.
                            if (stepsBySymbol.get(symbol) != null) {
                                stepsBySymbol.get(symbol).clear();
                            }
                        },
                        priceLevels -> {
                            if (stepsBySymbol.get(symbol) != null) {
                                stepsBySymbol.get(symbol).clear();
                            }
                            // The new sorted list replaces the old one, so applyStep and later
                            // getCurrentSteps see it.
                            stepsBySymbol.put(symbol, priceLevels);
                            applyStep(symbol, stepsBySymbol.get(symbol), index);
                        },
                        throwable -> {
                        },
                        throwable -> {
                        },
                        null));
    }


}
