/*
 * Streams order book depth for one symbol over a websocket and turns it into two lists of up to
 * twenty levels plus data for a depth chart. attach must run first: it reads the symbol and trade
 * type from the activity intent and creates the lists that later steps fill. onDelayedVisible
 * sends or cancels the socket subscriptions and wires two BehaviorSubjects to their subscribers.
 * askCallback pushes step0 depth into askSubject, whose filter step fills both the sell and buy
 * rows; bidCallback pushes percent10 depth into bidSubject, whose filter step fills the chart
 * lists. Each accepted tick pushes a 5 second refresh timer back, and refreshTask re-sends the
 * subscriptions when updates stop.
 */
package com.renbetec.market.detail;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.LoadingView;
import com.renbetec.baselib.adapter.list.ListAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.market.bean.MarketAmountPrice;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.bean.TradeBuySellData;
import com.renbetec.trade.bean.TradeDepthResponse;
import com.renbetec.trade.bean.TradeListItem;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;
import com.renbetec.websocket.SocketManager;
import com.renbetec.websocket.bean.MarketInfoDepthPercentSub;
import com.renbetec.websocket.bean.MarketInfoDepthSub;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.subjects.BehaviorSubject;

public class MarketDepthPresenter extends BaseFragmentPresenter<MarketDepthPresenter.DepthView> {

    /**
     * Comes from the intent extra and is also used to drop socket responses that name another
     * symbol.
     */
    private String symbol;
    /**
     * Selects which SocketManager instance all sends go through.
     */
    private TradeType tradeType;

    private ListAdapter<TradeListItem> askAdapter;
    private ListAdapter<TradeListItem> bidAdapter;


    /**
     * A BehaviorSubject keeps its last tick, so a subscriber attached by a later subscribeDepth
     * receives it at once.
     */
    private BehaviorSubject<TradeBuySellData> askSubject = BehaviorSubject.create();
    private BehaviorSubject<TradeBuySellData> bidSubject = BehaviorSubject.create();
    private Subscriber<TradeBuySellData> askSubscriber;
    private Subscriber<TradeBuySellData> bidSubscriber;

    /**
     * Cleared and refilled in place by fillDepthItems on every accepted step0 tick.
     */
    private List<TradeListItem> askItems;
    private List<TradeListItem> bidItems;

    /**
     * Chart data: the bidSubject filter builds askMarketItems from the bids array and
     * bidMarketItems from the asks array.
     */
    private List<MarketAmountPrice> askMarketItems;
    private List<MarketAmountPrice> bidMarketItems;

    /**
     * True only between a visible and a hidden onDelayedVisible call; it gates timer restarts and
     * the refreshTask repost.
     */
    private boolean polling;
    // Runs when no depth update arrived for 5 s: re-sends the subscriptions or checks again later
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Re-sends only when a socket exists and is connected; otherwise it checks again every
            // 5 s while polling is true and stops once it is false.
            if (SocketManager.getInstance(tradeType) != null && SocketManager.getInstance(tradeType).isConnected()) {
                refreshDepth(true);
            } else {
                if (polling) {
                    MainThreadHandler.getInstance().postDelayed(this, 5000);
                }
            }
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, DepthView depthView) {
        super.attach(activity, depthView);

        // The four lists are created once here; later code clears and refills these same objects
        // and never replaces them.
        askItems = new ArrayList<>();
        bidItems = new ArrayList<>();

        askMarketItems = new ArrayList<>();
        bidMarketItems = new ArrayList<>();

        Intent intent = getActivity().getIntent();
        if (null != intent) {
            this.symbol = intent.getStringExtra("symbol");
            String tradeTypeStr = intent.getStringExtra("market_trade_type");
            // A missing or empty extra means PRO; any other text must match a TradeType constant
            // name, because valueOf throws IllegalArgumentException otherwise.
            if (TextUtils.isEmpty(tradeTypeStr)) {
                tradeType = TradeType.PRO;
            } else {
                tradeType = TradeType.valueOf(tradeTypeStr);
            }
            getView().showPriceLabels(symbol);
        }

        askAdapter = new ListAdapter<>(askItems);
        bidAdapter = new ListAdapter<>(bidItems);

        // Loading stays shown until the first tick reaches either subscriber.
        getView().getLoadingLayout().showLoading();
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        // With visible false this sends the unsubscribe messages; with true, the subscribe
        // messages.
        refreshDepth(visible);
        this.polling = visible;
        if (visible) {
            // subscribeDepth replaces any earlier subscribers, and the first timer run follows 5 s
            // later if no tick has arrived by then.
            subscribeDepth();
            MainThreadHandler.getInstance().postDelayed(refreshTask, 5000);
        } else {
            MainThreadHandler.getInstance().removeCallbacks(refreshTask);
            if (askSubscriber != null) {
                askSubscriber.unsubscribe();
            }
            if (bidSubscriber != null) {
                bidSubscriber.unsubscribe();
            }
        }
    }

    /**
     * Sends both depth messages, or with subscribe false both cancellations: step0 is answered
     * through askCallback and percent10 through bidCallback. Nothing is sent when there is no
     * SocketManager for tradeType.
     */
    public void refreshDepth(boolean subscribe) {
        if (SocketManager.getInstance(tradeType) != null) {
            SymbolInfo symbolinfo = SymbolHelper.getSymbolInfo(symbol, tradeType);
            String status = SymbolHelper.getSymbolOf(symbol, tradeType);
            // Symbols that are not yet online are only subscribed when whitelisted
            if (symbolinfo != null && "pre-online".equals(status)) {
                if (symbolinfo.isWhiteEnabled()) {
                    SocketManager.getInstance(tradeType).send(new MarketInfoDepthSub(subscribe, symbol, "step0"), askCallback);
                    SocketManager.getInstance(tradeType).send(new MarketInfoDepthPercentSub(subscribe, symbol, "percent10"), bidCallback);
                }
            } else {
                // Any other status, or a symbol without info, sends both messages unconditionally.
                SocketManager.getInstance(tradeType).send(new MarketInfoDepthSub(subscribe, symbol, "step0"), askCallback);
                SocketManager.getInstance(tradeType).send(new MarketInfoDepthPercentSub(subscribe, symbol, "percent10"), bidCallback);
            }
        }
    }

    /**
     * Removing before posting leaves exactly one pending refreshTask, so each tick moves the 5 s
     * deadline forward instead of stacking runs.
     */
    private void restartRefreshTimer() {
        MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        MainThreadHandler.getInstance().postDelayed(refreshTask, 5000);
    }

    private WebSocketCallback<TradeDepthResponse> askCallback = new WebSocketCallback<TradeDepthResponse>() {
        @Override
        public TradeDepthResponse parse(String s) {
            return JSON.parseObject(s, TradeDepthResponse.class);
        }

        @Override
        public void onResponse(TradeDepthResponse item) {
            // Responses for other symbols are ignored and do not restart the timer.
            if (item != null && item.getSymbol().equals(symbol)) {
                if (polling) {
                    restartRefreshTimer();
                }
                TradeBuySellData data = item.getTick();
                // The tick is stored even when polling is false; it is only rendered while
                // askSubscriber is subscribed.
                askSubject.onNext(data);
            }
        }
    };

    private WebSocketCallback<TradeDepthResponse> bidCallback = new WebSocketCallback<TradeDepthResponse>() {
        @Override
        public TradeDepthResponse parse(String s) {
            return JSON.parseObject(s, TradeDepthResponse.class);
        }

        @Override
        public void onResponse(TradeDepthResponse item) {
            if (item != null && item.getSymbol().equals(symbol)) {
                if (polling) {
                    restartRefreshTimer();
                }
                TradeBuySellData data = item.getTick();
                // Feeds the chart path; the depth rows are not touched by this callback.
                bidSubject.onNext(data);
            }
        }
    };

    /**
     * Drops the previous subscribers first, so repeated visibility changes leave exactly one
     * subscriber on each subject.
     */
    private void subscribeDepth() {
        if (askSubscriber != null) {
            askSubscriber.unsubscribe();
        }

        if (bidSubscriber != null) {
            bidSubscriber.unsubscribe();
        }

        askSubscriber = new EmptySubscriber<TradeBuySellData>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(TradeBuySellData tradeBuySellData) {
                super.onNext(tradeBuySellData);
                // By now the filter step has refilled askItems and bidItems for this tick.
                updateDepthView();
                // Content replaces the loading layout after the first rendered tick.
                getView().getLoadingLayout().showContent();
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        };

        bidSubscriber = new EmptySubscriber<TradeBuySellData>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(TradeBuySellData tradeBuySellData) {
                super.onNext(tradeBuySellData);
                if (getView() != null) {
                    // The chart lists were refilled by bidSubject's filter for this same tick.
                    getView().showDepthChart(askMarketItems, bidMarketItems, symbol);
                }
                getView().getLoadingLayout().showContent();
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        };

        // Runs before the tick reaches askSubscriber: it totals both sides, scales them to one
        // shared maximum and refills askItems and bidItems. A RuntimeException, such as from a
        // null tick or a level with fewer than two values, makes it return false, which drops only
        // that tick and keeps the stream alive.
        askSubject.filter(data -> {
            try {
                List<Double[]> asks = data.getAsks();
                List<Double[]> bids = data.getBids();
                List<Double> askSums = cumulativeSums(asks);
                List<Double> bidSums = cumulativeSums(bids);

                int length = Math.min(20, askSums.size());
                // depthMax is the larger final running total of the two sides over at most 20
                // levels, or 0 when both are empty; ask totals 2, 5, 10 and bid totals 4, 40 give
                // 40, so both lists draw their bars on one scale.
                double depthMax = (length < 1) ? 0 : askSums.get(length - 1);
                length = Math.min(20, bidSums.size());
                depthMax = Math.max(depthMax, (length < 1) ? 0 : bidSums.get(length - 1));

                // side 1 marks sell rows and 0 buy rows through setMode.
                fillDepthItems(symbol, askItems, asks, askSums, 1, depthMax);
                fillDepthItems(symbol, bidItems, bids, bidSums, 0, depthMax);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        })
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(askSubscriber);


        // Uses every level rather than 20 and crosses the names: askMarketItems gets bid prices
        // with bid totals, bidMarketItems gets ask prices with ask totals.
        bidSubject.filter(data -> {
            try {
                List<Double[]> asks = data.getAsks();
                List<Double[]> bids = data.getBids();
                List<Double> askSums = cumulativeAll(asks);
                List<Double> bidSums = cumulativeAll(bids);
                fillMarketItems(symbol, askMarketItems, bids, bidSums, 0);
                fillMarketItems(symbol, bidMarketItems, asks, askSums, 1);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        })
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(bidSubscriber);
    }

    private void updateDepthView() {
        if (getView() != null) {
            getView().renderSellList(askAdapter);
            getView().renderBuyList(bidAdapter);
        }
    }

    @NonNull
    private List<Double> cumulativeSums(List<Double[]> data) {
        List<Double> cumulativeSum = new ArrayList<Double>();
        double sum = 0;
        if (data != null) {
            int length = data.size();
            length = Math.min(20, length);
            for (int i = 0; i < length; ++i) {
                if (data.get(i).length >= 2) {
                    sum += data.get(i)[1];
                    cumulativeSum.add(sum);
                }
            }
        }
        return cumulativeSum;
    }

    /**
     * Same running total as cumulativeSums but over all levels, for the chart.
     */
    private List<Double> cumulativeAll(List<Double[]> data) {
        List<Double> cumulativeSum = new ArrayList<Double>();
        double sum = 0;
        if (data != null) {
            int length = data.size();
            for (int i = 0; i < length; ++i) {
                if (data.get(i).length >= 2) {
                    sum += data.get(i)[1];
                    cumulativeSum.add(sum);
                }
            }
        }
        return cumulativeSum;
    }

    /**
     * Rebuilds items in place with one row per level, at most 20, taking the price from index 0
     * and the volume from index 1. cumulatvieSum needs an entry for each row used, since row i
     * reads its total at index i.
     */
    private void fillDepthItems(String symbol, List<TradeListItem> items, List<Double[]> data, List<Double> cumulatvieSum, int side, double depthMax) {
        int num = Math.min(20, data.size());
        items.clear();
        for (int i = 0; i < num; ++i) {
            TradeListItem currentItem = new TradeListItem();
            // Share of the deepest cumulative amount in percent, at least 1
            int cumulativeRate = (int) ((Double.compare(depthMax, 0) == 0 ? 1 : cumulatvieSum.get(i) * 100 / depthMax));
            cumulativeRate = cumulativeRate < 1 ? 1 : cumulativeRate;
            currentItem.setViewType(2);
            currentItem.setSelected(true);
            currentItem.setLabel(symbol);
            currentItem.setPrice(data.get(i)[0]);
            currentItem.setVolume(data.get(i)[1]);
            currentItem.setPosition(cumulativeRate);
            currentItem.setMode(side);
            items.add(currentItem);
        }
    }

    /**
     * Rebuilds items in place with each level's price and running total, so amounts rise in feed
     * order; for side 0 the list is then reversed, turning totals 4, 40 into 40, 4. cumulativeAll
     * needs an entry for every level, or get throws and the calling filter drops the tick.
     */
    private void fillMarketItems(String symbol, List<MarketAmountPrice> items, List<Double[]> data, List<Double> cumulativeAll, int side) {
        int num = data.size();
        items.clear();
        for (int i = 0; i < num; ++i) {
            MarketAmountPrice currentItem = new MarketAmountPrice();
            currentItem.setSymbol(symbol);
            currentItem.setPrice(data.get(i)[0]);
            currentItem.setAmount(cumulativeAll.get(i));
            items.add(currentItem);
        }
        if (side == 0) {
            Collections.reverse(items);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        if (askSubscriber != null) {
            askSubscriber.unsubscribe();
        }
        if (bidSubscriber != null) {
            bidSubscriber.unsubscribe();
        }
    }

    /**
     * Sell and buy rows arrive as adapters; the chart receives both chart lists and the symbol.
     */
    public interface DepthView extends LoadingView {
        void renderSellList(ListAdapter<TradeListItem> adapter);

        void renderBuyList(ListAdapter<TradeListItem> adapter);

        void showPriceLabels(String symbol);

        void showDepthChart(List<MarketAmountPrice> askMarketItems, List<MarketAmountPrice> bidMarketItems, String symbol);
    }
}
