/*
 * Shows the twenty most recent trades of one symbol, taken from a websocket. When visible it first
 * requests a trade snapshot; that callback merges and renders the snapshot and only then sends the
 * live trade subscription. Each live tick goes into a BehaviorSubject whose doOnNext step merges
 * the new trades before the subscriber renders them. After each merge, tradesList, which the
 * adapter is built on, and mergedTrades both hold the same newest twenty distinct trades, and each
 * accepted live tick restarts a 5 second refresh timer.
 */
package com.renbetec.market.detail;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.LoadingView;
import com.renbetec.baselib.adapter.list.ListAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.market.bean.MarketInfoTradesItem;
import com.renbetec.market.bean.MarketInfoTradesTick;
import com.renbetec.market.bean.ReqTradeDetailResponse;
import com.renbetec.market.bean.TradeDetailResponse;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;
import com.renbetec.websocket.SocketManager;
import com.renbetec.websocket.bean.TradeDetailRequest;
import com.renbetec.websocket.bean.TradeDetailSub;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.subjects.BehaviorSubject;

public class MarketTradesPresenter extends BaseFragmentPresenter<MarketTradesPresenter.TradesView>{

    private String symbol;
    private TradeType tradeType;

    /**
     * tradesList is the list the adapter is built on and is refilled in place; mergedTrades is the
     * working list for each merge.
     */
    private List<MarketInfoTradesItem> tradesList = new ArrayList<>();
    private List<MarketInfoTradesItem> mergedTrades = new ArrayList<>();

    private ListAdapter<MarketInfoTradesItem> tradesAdapter;

    private BehaviorSubject<MarketInfoTradesTick> tradesSubject = BehaviorSubject.create();

    /**
     * True only between a visible and a hidden onDelayedVisible call; gates timer restarts and
     * reposts.
     */
    private boolean polling;
    private Subscriber tradesSubscriber;
    // Runs when no trade update arrived for 5 s
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!SocketManager.getInstance(tradeType).isConnected()) {
                subscribeTrades(true);
            } else {
                if (polling) {
                    MainThreadHandler.getInstance().postDelayed(this, 5000);
                }
            }
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, TradesView view) {
        super.attach(activity, view);

        Intent intent = getActivity().getIntent();
        if (null != intent) {
            this.symbol = intent.getStringExtra("symbol");
            String tradeTypeStr = intent.getStringExtra("market_trade_type");
            // A missing or empty extra means PRO; any other text must match a TradeType constant
            // name or valueOf throws.
            if (TextUtils.isEmpty(tradeTypeStr)) {
                tradeType = TradeType.PRO;
            } else {
                tradeType = TradeType.valueOf(tradeTypeStr);
            }

            getView().showLabels(symbol);
        }

        tradesAdapter = new ListAdapter<MarketInfoTradesItem>(tradesList);

        getView().getLoadingLayout().showLoading();
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        polling = visible;
        if (visible) {
            // The Rx subscriber is wired now, but the live subscription message is only sent from
            // the snapshot callback.
            requestTrades();
            subscribeTickStream();
        }else {
            MainThreadHandler.getInstance().removeCallbacks(refreshTask);
            // visible is false here, so this sends the unsubscribe message.
            subscribeTrades(visible);
            if (tradesSubscriber != null) {
                tradesSubscriber.unsubscribe();
            }
        }
    }

    /**
     * With subscribe false this cancels the live trade stream; nothing is sent without a
     * SocketManager for tradeType.
     */
    public void subscribeTrades(boolean subscribe) {
        if (SocketManager.getInstance(tradeType) != null) {
            SocketManager.getInstance(tradeType).send(new TradeDetailSub(subscribe, symbol), tradesCallback);
        }
    }

    /**
     * One-off snapshot request, answered through tradesRequestCallback.
     */
    public void requestTrades() {
        if (SocketManager.getInstance(tradeType) != null) {
            SocketManager.getInstance(tradeType).send(new TradeDetailRequest(symbol), tradesRequestCallback);
        }
    }

    /**
     * refreshTask is first scheduled here, after a live tick arrives while polling; removing
     * before posting keeps exactly one run pending.
     */
    private void restartRefreshTimer() {
        MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        MainThreadHandler.getInstance().postDelayed(refreshTask, 5000);
    }

    private WebSocketCallback<TradeDetailResponse> tradesCallback = new WebSocketCallback<TradeDetailResponse>() {
        @Override
        public TradeDetailResponse parse(String s) {
            return JSON.parseObject(s, TradeDetailResponse.class);
        }

        @Override
        public void onResponse(TradeDetailResponse tradeDetailResponse) {
            // Failed responses and other symbols are ignored; the tick is pushed before the timer
            // restarts.
            if (tradeDetailResponse.isSuccess() && symbol.equals(tradeDetailResponse.getSymbol())) {
                MarketInfoTradesTick tick = tradeDetailResponse.getTick();
                tradesSubject.onNext(tick);
                if (polling) {
                    restartRefreshTimer();
                }
            }
        }
    };

    private WebSocketCallback<ReqTradeDetailResponse> tradesRequestCallback = new WebSocketCallback<ReqTradeDetailResponse>() {
        @Override
        public ReqTradeDetailResponse parse(String s) {
            return JSON.parseObject(s, ReqTradeDetailResponse.class);
        }

        @Override
        public void onResponse(ReqTradeDetailResponse response) {
            if (response.isSuccess() && symbol.equals(response.getSymbol())) {
                List<MarketInfoTradesItem> i = response.getData();
                // Merged directly rather than through tradesSubject, so the snapshot is rendered
                // without waiting for a live tick.
                mergeTrades(i);
                showTrades();
                if (getView() != null) {
                    getView().getLoadingLayout().showContent();
                }
                // The live subscription starts only after the snapshot, so live trades are merged
                // on top of it.
                subscribeTrades(true);
            }
        }
    };

    /**
     * Replaces any earlier subscriber; the BehaviorSubject replays its last tick to the new one,
     * and mergeTrades then drops those repeats as far as the item class's equals matches them.
     */
    private void subscribeTickStream() {
        if (tradesSubscriber != null) {
            tradesSubscriber.unsubscribe();
        }
        tradesSubscriber = new EmptySubscriber<MarketInfoTradesTick>() {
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
            public void onNext(MarketInfoTradesTick tick) {
                super.onNext(tick);
                showTrades();
                getView().getLoadingLayout().showContent();
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        };

        // Merging happens before the subscriber's onNext renders; a tick with null data still
        // reaches it and only re-renders the current list.
        tradesSubject.doOnNext(data -> {
            if (data.getData() != null) {
                mergeTrades(data.getData());
            }
        })
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(tradesSubscriber);
    }

    // Adds new trades, keeps the 20 newest, sorted by time descending
    private void mergeTrades(List<MarketInfoTradesItem> newTrades) {
        // newTrades must not be null. Each item gets this presenter's symbol before the duplicate
        // check, so contains compares items whose symbol is already set.
        int num = newTrades.size();
        for (int i = 0; i < num; ++i) {
            MarketInfoTradesItem item = newTrades.get(i);
            item.setSymbol(symbol);
            if (!mergedTrades.contains(item)) {
                mergedTrades.add(item);
            }
        }

        // Returns 1 when o2 is newer, so newer trades sort first; timestamps 100 and 200 end up as
        // 200, 100.
        Collections.sort(mergedTrades, (o1, o2) -> o2.getTs() > o1.getTs() ? 1 : ((o2.getTs() < o1.getTs()) ? -1 : 0));

        if (mergedTrades.size() > 20) {
            // subList is a view of mergedTrades, so it is copied into tradesList before
            // mergedTrades is cleared; clearing first would empty the source.
            List<MarketInfoTradesItem> l = mergedTrades.subList(0, 20);
            tradesList.clear();
            tradesList.addAll(l);
        } else {
            tradesList.clear();
            tradesList.addAll(mergedTrades);
        }
        // Reset to the trimmed list, so no more than 20 trades are carried into the next merge.
        mergedTrades.clear();
        mergedTrades.addAll(tradesList);
    }

    private void showTrades() {
        if (getView() != null) {
            getView().renderTrades(tradesAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer and the Rx subscriber so no pending task or tick reaches the destroyed
        // view.
        MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        if (tradesSubscriber != null) {
            tradesSubscriber.unsubscribe();
        }
    }

    /**
     * Implemented by the fragment; renderTrades receives the adapter built on tradesList.
     */
    public interface TradesView extends LoadingView{
        void renderTrades(ListAdapter<MarketInfoTradesItem> adapter);
        void showLabels(String symbol);
    }
}
