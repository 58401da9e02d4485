/*
 * Feeds the candlestick chart for one trading pair: candles cached in KlineStore are shown first,
 * then a per-market KlineStrategy fetches fresh candles and keeps them live. attach reads the pair
 * and market type from the intent and picks the strategy; setPeriod, onResume and onPause then
 * drive it through start, setActive (live candles for the chosen period) and setSubscribed (extra
 * channels). The index strategy polls REST endpoints every 15 seconds, while the websocket
 * strategy sends requests and subscriptions and runs a 5-second watchdog that restarts the request
 * when the socket is down. The resumed flag, period and symbol are shared with every strategy and
 * callback, which drop replies for another pair or period.
 */
package com.renbetec.market.detail;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renbetec.adapter.KlineStore;
import com.renbetec.app.HuobiApplication;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.market.ReqKlineResponse;
import com.renbetec.market.bean.IndexDetail;
import com.renbetec.market.bean.KlineWithPeriodAndSymbolInfo;
import com.renbetec.market.bean.LastKlineResponse;
import com.renbetec.market.bean.MarketDetailResponse;
import com.renbetec.market.bean.MarketExDetailResponse;
import com.renbetec.market.service.MarketInfoService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.ConfigUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.websocket.SocketManager;
import com.renbetec.websocket.bean.KlineRequest;
import com.renbetec.websocket.bean.LastKlineSub;
import com.renbetec.websocket.bean.MarketDetailExSub;
import com.renbetec.websocket.bean.Period;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KlinePresenter extends ActivityPresenter<KlinePresenter.KlineView> {

    /**
     * Assigned only in attach, and only for the PRO, HADAX, INDEX and MARGIN trade types;
     * setPeriod, onResume and onPause all call into it.
     */
    private KlineStrategy strategy;
    private String symbol;
    private String tradeType;
    /**
     * Stays null unless the quote currency's usdt pair is a listed PRO symbol; when set, its live
     * candle is subscribed alongside the main pair.
     */
    private String usdtSymbol;
    /**
     * Null until the first setPeriod; both strategies skip start and their subscriptions while it
     * is null.
     */
    private Period period;
    /**
     * True between onResume and onPause; websocket callbacks and the retry watchdog read it so a
     * paused screen is not updated.
     */
    private boolean resumed = false;

    public interface KlineView extends HuobiView {
        void showKlines(List<? extends KlineInfo> kline);

        void appendKlines(List<? extends KlineInfo> kline);

        void updateLastKline(KlineInfo kline);

        void showLastKline(KlineInfo kline);

        void updateKline(String symbol, String period, KlineInfo lastKlineResponse);

        void setLoading(boolean loading);

        void showIndexDetail(IndexDetail detail);

        void showPrice(String detail);
    }


    @Override
    public void attach(BaseCoreActivity activity, KlineView hv) {
        super.attach(activity, hv);

        Intent activityIntent = getActivity().getIntent();
        symbol = activityIntent.getStringExtra("symbol");
        tradeType = activityIntent.getStringExtra("market_trade_type");
        // A missing extra falls back to PRO.
        if (TextUtils.isEmpty(tradeType)) {
            tradeType = TradeType.PRO.toString();
        }

        // Both the quote-currency lookup and the symbol-list check use PRO whatever the trade
        // type; e.g. a quote currency "btc" gives the candidate "btcusdt", kept only if that name
        // is listed.
        final String quoteCurrencyOf = SymbolHelper.getQuoteCurrencyOf(symbol, TradeType.PRO);
        final String usdtPrice = quoteCurrencyOf + "usdt";
        if (SymbolHelper.getSymbolNames(TradeType.PRO).contains(usdtPrice)) {
            usdtSymbol = usdtPrice;
        }
        // Matching ignores case; MARGIN reuses the PRO websocket strategy.
        if (TradeType.PRO.toString().equalsIgnoreCase(tradeType)) {
            strategy = new ProKlineStrategy();
        } else if (TradeType.HADAX.toString().equalsIgnoreCase(tradeType)) {
            strategy = new HadaxKlineStrategy();
        } else if (TradeType.INDEX.toString().equalsIgnoreCase(tradeType)) {
            strategy = new IndexKlineStrategy();
        } else if (TradeType.MARGIN.toString().equalsIgnoreCase(tradeType)) {
            strategy = new ProKlineStrategy();
        }

    }

    /**
     * The presenter calls start on every loadKlines, setActive(false) on a period change and on
     * pause, setSubscribed on resume, pause and the public setActive, and resume and stop from
     * onResume and onPause.
     */
    public interface KlineStrategy {
        void start();

        void setActive(boolean active);

        void setSubscribed(boolean subscribe);

        void resume();

        void stop();
    }

    /**
     * No-op defaults, so each strategy overrides only what it needs; scheduleRefresh is not in the
     * interface and is used by ProKlineStrategy.
     */
    abstract class KlineStrategyBase implements KlineStrategy {

        @Override
        public void start() {

        }

        @Override
        public void setActive(boolean active) {

        }

        @Override
        public void setSubscribed(boolean subscribe) {

        }

        @Override
        public void resume() {

        }

        @Override
        public void stop() {

        }

        public void scheduleRefresh() {

        }
    }

    public void setPeriod(Period p) {
        Period oldPeriod = period;
        // The field is updated before onPeriodChanged runs, so the strategy calls inside it
        // already see the new period.
        period = p;

        onPeriodChanged(oldPeriod, period);
    }

    private void onPeriodChanged(Period oldPeriod, Period period) {
        // Reference comparison: setting the same period object again does nothing, so repeated
        // selection does not reload.
        if (oldPeriod != period) {
            // Live updates are switched off before the reload; each strategy turns them back on
            // once candles for the period arrive.
            strategy.setActive(false);
            loadKlines();
        }
    }

    private void loadKlines() {
        // Loading stays on until a strategy clears it: the index request's onAfter, a successful
        // websocket reply, or the 15-second fallback.
        getView().setLoading(true);

        // Up to ConfigUtils.maxCount cached candles are read on the computation scheduler and
        // shown on the main thread, giving the chart content before the network answers.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<KlineWithPeriodAndSymbolInfo>>() {
            @Override
            public void call(Subscriber<? super List<KlineWithPeriodAndSymbolInfo>> subscriber) {
                subscriber.onStart();
                subscriber.onNext(KlineStore.get(HuobiApplication.getInstance()).queryKlines(symbol, period.value, ConfigUtils.maxCount));
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new EmptySubscriber<List<KlineWithPeriodAndSymbolInfo>>() {
                    @Override
                    public void onNext(List<KlineWithPeriodAndSymbolInfo> klineWithPeriodAndSymbolInfos) {
                        super.onNext(klineWithPeriodAndSymbolInfos);
                        getView().showKlines(klineWithPeriodAndSymbolInfos);
                    }
                });

        // Called without waiting for the cache read, so cached and fresh candles may reach
        // showKlines in either order.
        strategy.start();
    }

    /**
     * This public entry maps to the strategy's setSubscribed, not to its setActive.
     */
    public void setActive(boolean active) {
        strategy.setSubscribed(active);
    }


    /**
     * A null list is ignored; for a non-empty list the first element's id is stored as the last
     * id, then the list, even an empty one, is saved under that symbol and period.
     */
    private void cacheKlines(List<KlineInfo> date, String symbol, String period) {
        if (date != null) {
            if (date.size() > 0) {
                long lastId = date.get(0).getId();
                KlineStore.get(HuobiApplication.getInstance()).setLastId(symbol, period, lastId);
            }

            KlineStore.get(HuobiApplication.getInstance()).saveKlines(date, symbol, period);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the strategy and loadKlines run, so callbacks arriving meanwhile are not
        // dropped.
        resumed = true;
        strategy.resume();
        loadKlines();

        // Resubscribe the strategy's channels
        strategy.setSubscribed(false);
        // setSubscribed returns early while period is null, so a resume before the first setPeriod
        // subscribes nothing.
        strategy.setSubscribed(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so websocket callbacks and the retry watchdog stop pushing updates.
        resumed = false;
        // stop cancels the websocket watchdog; live candles and the extra channels are then both
        // switched off.
        strategy.stop();

        strategy.setActive(false);
        strategy.setSubscribed(false);
    }


    /**
     * REST-only strategy: start loads 300 candles and begins a 15-second component poll,
     * setActive(true) appends the newest candles every 15 seconds, and setActive(false) stops both
     * timers; setSubscribed stays the no-op default.
     */
    private class IndexKlineStrategy extends KlineStrategyBase {

        /**
         * Each timer is cancelled before being replaced, so restarts never stack two timers.
         */
        private Subscription refreshSubscription, pollSubscription;

        @Override
        public void start() {
            super.start();
            if (symbol == null || period == null) {
                return;
            }
            // Captured so a reply can be checked against the period current when it arrives; a
            // reply for an older period is dropped and refresh is not turned on.
            final String currentPeriod = period.value;

            ApiRequestFactory.createPro(MarketInfoService.class).getIndexKline(symbol, period.value, 300)
                    .compose(ApiRequestFactory.<List<KlineInfo>>ucIntCodeTransformer())
                    .compose(RxTransformers.<List<KlineInfo>>applyIoToMainWithLifecycle(getView()))
                    .subscribe(new CallbackSubscriber<List<KlineInfo>>() {
                        @Override
                        public void onNext(List<KlineInfo> klines) {
                            super.onNext(klines);

                            if (TextUtils.equals(currentPeriod, period.value)) {
                                // Reversed in place before display, e.g. candles A, B, C are shown
                                // as C, B, A.
                                Collections.reverse(klines);
                                getView().showKlines(klines);
                                // Refresh starts only after the full history is shown.
                                setActive(true);
                            }
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            getView().setLoading(false);
                        }
                    });

            unsubscribe(pollSubscription);
            // Component poll fires at once, then every 15 s, apart from the candle refresh.
            pollSubscription = rx.Observable.interval(0, 15, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySubscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            loadIngredients();
                        }
                    });
        }

        @Override
        public void setActive(boolean active) {
            if (symbol == null || period == null) {
                return;
            }

            if (active) {
                unsubscribe(refreshSubscription);
                // First tick after 15 s rather than 0, since start has just loaded the history;
                // each tick fetches the 2 newest candles and passes them to appendKlines.
                refreshSubscription = rx.Observable.interval(15, 15, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new EmptySubscriber<Long>() {
                            @Override
                            public void onNext(Long aLong) {
                                ApiRequestFactory.createPro(MarketInfoService.class).getIndexKline(symbol, period.value, 2)
                                        .compose(ApiRequestFactory.<List<KlineInfo>>ucIntCodeTransformer())
                                        .compose(RxTransformers.<List<KlineInfo>>applyIoToMainWithLifecycle(getView()))
                                        .subscribe(new EmptySubscriber<List<KlineInfo>>() {
                                            @Override
                                            public void onNext(List<KlineInfo> element) {
                                                super.onNext(element);
                                                getView().appendKlines(element);
                                            }
                                        });
                            }
                        });

            } else {
                // Switching off also stops the component poll; the next start restarts it.
                unsubscribe(refreshSubscription);
                unsubscribe(pollSubscription);
            }
        }

        private void loadIngredients() {
            ApiRequestFactory.createPro(MarketInfoService.class).getIndexIngredient()
                    .compose(ApiRequestFactory.<IndexDetail>ucIntCodeTransformer())
                    .compose(RxTransformers.<IndexDetail>applyIoToMainWithLifecycle(getView()))
                    .subscribe(new CallbackSubscriber<IndexDetail>() {
                        @Override
                        public void onNext(IndexDetail indexDetail) {
                            super.onNext(indexDetail);
                            getView().showIndexDetail(indexDetail);
                        }

                        @Override
                        public void handleApiError(APIStatusErrorException api) {
                            // Both failure paths pass null to showIndexDetail.
                            getView().showIndexDetail(null);
                        }

                        @Override
                        public void handleError(Throwable e) {
                            getView().showIndexDetail(null);
                        }
                    });

        }

        void unsubscribe(Subscription... subs) {
            for (Subscription s : subs) {
                if (s != null && !s.isUnsubscribed()) {
                    s.unsubscribe();
                }
            }
        }
    }

    /**
     * Behaves exactly as ProKlineStrategy; it adds no members.
     */
    private class HadaxKlineStrategy extends ProKlineStrategy {

    }

    private class ProKlineStrategy extends KlineStrategyBase {

        // 5 秒没有数据更新就要重新 Resubscribe
        private Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                // Once paused it returns without reposting, so the watchdog ends with the screen.
                if (!resumed) {
                    return;
                }

                // A restart happens only when a socket manager exists and is not connected; while
                // connected, or with no manager, the check just repeats every 5 s, and incoming
                // data pushes it back through scheduleRefresh.
                if (SocketManager.getInstance(TradeType.valueOf(tradeType)) == null || SocketManager.getInstance(TradeType.valueOf(tradeType)).isConnected()) {
                    MainThreadHandler.getInstance().postDelayed(this, 5 * 1000);
                    return;
                } else {
                    // start resends the history request and re-arms this watchdog through
                    // scheduleRefresh.
                    strategy.start();
                }
            }
        };

        /**
         * Handles the reply to the one-off history request sent in start.
         */
        private WebSocketCallback<ReqKlineResponse> klineCallback = new WebSocketCallback<ReqKlineResponse>() {
            @Override
            public ReqKlineResponse parse(String text) {
                return parseKline(text);
            }

            public ReqKlineResponse parseKline(String text) {
                return JSON.parseObject(text, ReqKlineResponse.class);
            }

            @Override
            public void onResponse(ReqKlineResponse klineResponse) {
                onKlineResponse(klineResponse);
            }

            public void onKlineResponse(ReqKlineResponse kl) {
                // Replies can arrive after the screen is gone, so a missing or dead view ends
                // handling here.
                if (getView() == null || !getView().isAlive()) {
                    return;
                }

                if (kl.isSuccess()) {
                    // Loading is cleared on any successful reply, even one dropped below for
                    // another pair or period.
                    getView().setLoading(false);
                    List<KlineInfo> data = kl.getData();

                    // Cached under the reply's own symbol and period before the filters, so a
                    // reply for an earlier selection still fills the store.
                    cacheKlines(data, kl.getSymbol(), kl.getPeriod());
                    if (data == null || data.size() == 0) {
                        return;
                    }

                    // Replies for another period or pair are dropped; a null period lets any
                    // period through.
                    if (period != null && !period.value.equals(kl.getPeriod())) {
                        return;
                    }

                    if (!symbol.equals(kl.getSymbol())) { //判断当前交易对一致
                        return;
                    }

                    getView().showKlines(data);
                    // Live candles for the current period are subscribed only after the history is
                    // shown.
                    setActive(true);
                }
            }
        };

        private WebSocketCallback<LastKlineResponse> lastKlineCallback = new LastKlineCallback();

        /**
         * One class serves both the current-period and the day-period subscriptions.
         */
        class LastKlineCallback implements WebSocketCallback<LastKlineResponse> {

            @Override
            public LastKlineResponse parse(String text) {
                return parseLastKline(text);
            }

            public LastKlineResponse parseLastKline(String text) {
                return JSON.parseObject(text, LastKlineResponse.class);
            }

            @Override
            public void onResponse(LastKlineResponse lastKlineResponse) {
                onLastKline(lastKlineResponse);
            }

            public void onLastKline(LastKlineResponse kl) {
                if (kl == null || !kl.isSuccess()) {
                    return;
                }

                // Each push postpones the retry watchdog by 5 s while resumed.
                if (resumed) {
                    scheduleRefresh();
                }
                // Every tick goes to updateKline with its own symbol and period, even one that
                // does not match the chart.
                getView().updateKline(kl.getSymbol(), kl.getPeriod(), kl.getTick());
                KlineInfo k1 = kl.getTick();
                if (k1 != null) {
                    if (symbol.equals(kl.getSymbol())) {
                        // Only a tick for this pair and the chart's period is appended, so a day
                        // tick from dayKlineCallback is appended only while the chart shows the
                        // day period.
                        if (Period.samePeriodValue(Period.parsePeriod(kl.getPeriod()), period)) {
                            getView().appendKlines(Arrays.asList(k1));
                        }
                    }
                }
            }
        }

        /**
         * Separate instance for the day-period channel set up in setSubscribed.
         */
        private WebSocketCallback<LastKlineResponse> dayKlineCallback = new LastKlineCallback();

        /**
         * Ticks of the usdt pair are shown through showLastKline rather than appended to the
         * chart.
         */
        private WebSocketCallback<LastKlineResponse> usdtLastKlineCallback = new WebSocketCallback<LastKlineResponse>() {
            @Override
            public LastKlineResponse parse(String text) {
                return parseLastKline(text);
            }

            public LastKlineResponse parseLastKline(String text) {
                return JSON.parseObject(text, LastKlineResponse.class);
            }

            @Override
            public void onResponse(LastKlineResponse lastKlineResponse) {
                onLastKline(lastKlineResponse);
            }

            public void onLastKline(LastKlineResponse kl) {
                if (kl == null || !kl.isSuccess()) {
                    return;
                }
                if (resumed) {
                    scheduleRefresh();
                }

                getView().showLastKline(kl.getTick());
            }
        };

        private WebSocketCallback<MarketDetailResponse> detailCallback = new WebSocketCallback<MarketDetailResponse>() {
            @Override
            public MarketDetailResponse parse(String text) {
                return parseDetail(text);
            }

            public MarketDetailResponse parseDetail(String text) {
                return JSON.parseObject(text, MarketDetailResponse.class);
            }

            @Override
            public void onResponse(MarketDetailResponse marketDetailResponse) {
                onDetail(marketDetailResponse);
            }

            public void onDetail(MarketDetailResponse detail) {
                // Postpones the watchdog on every message, even unsuccessful ones; the last candle
                // is updated only while resumed and for this pair.
                scheduleRefresh();
                if (detail.isSuccess()) {
                    if (resumed && symbol.equals(detail.getSymbol())) {
                        getView().updateLastKline(detail.getTick());
                    }
                }
            }
        };

        private WebSocketCallback<MarketExDetailResponse> detailExCallback = new WebSocketCallback<MarketExDetailResponse>() {
            @Override
            public MarketExDetailResponse parse(String text) {
                return parseDetailEx(text);
            }

            public MarketExDetailResponse parseDetailEx(String text) {
                return JSON.parseObject(text, MarketExDetailResponse.class);
            }

            @Override
            public void onResponse(MarketExDetailResponse marketDetailExResponse) {
                onDetailEx(marketDetailExResponse);
            }

            public void onDetailEx(MarketExDetailResponse detail) {
                scheduleRefresh();
                if (detail.isSuccess()) {
                    // Channel match is by substring: any channel name containing the symbol
                    // counts.
                    if (resumed && detail.getCh().contains(symbol)) {
                        getView().showPrice(detail.getAmount());
                    }
                }
            }
        };

            @Override
            public void start() {

                // Sends one request for the current period's history through the trade type's
                // socket; the time range comes from Period.fromSecondTime(period, maxCount) and
                // klineCallback handles the reply.
                if (symbol == null || period == null) {
                    return;
                }
                if (SocketManager.getInstance(TradeType.valueOf(tradeType)) != null) {
                    SocketManager.getInstance(TradeType.valueOf(tradeType)).send(new KlineRequest(symbol, period.value,
                            Period.fromSecondTime(period, ConfigUtils.maxCount), 0), klineCallback);
                    // Fallback: loading is cleared after 15 s even if no successful reply arrives.
                    MainThreadHandler.getInstance().postDelayed(hideLoadingRunnable, 15 * 1000);
                }

                // Armed even when no socket manager exists; retryRunnable then keeps rechecking
                // every 5 s.
                scheduleRefresh();
            }

            @Override
            public void setActive(boolean active) {
                if (symbol == null || period == null || SocketManager.getInstance(TradeType.valueOf(tradeType)) == null) {
                    return;
                }
                // The active flag decides between subscribing and unsubscribing the same channel.
                SocketManager.getInstance(TradeType.valueOf(tradeType))
                        .send(new LastKlineSub(active, symbol, period.value), lastKlineCallback);

                if (!TextUtils.isEmpty(usdtSymbol)) {
                    // The usdt pair goes through the default SocketManager instance, not the trade
                    // type's.
                    SocketManager.getInstance().send(new LastKlineSub(active, usdtSymbol, period.value), usdtLastKlineCallback);
                }
            }

            @Override
            public void setSubscribed(boolean subscribe) {
                super.setSubscribed(subscribe);
                if (symbol == null || period == null) {
                    return;
                }

                if (SocketManager.getInstance(TradeType.valueOf(tradeType)) != null) {
                    // The day-period candle and market-detail channels follow the subscribe flag;
                    // both need symbol and period set.
                    SocketManager.getInstance(TradeType.valueOf(tradeType))
                            .send(new LastKlineSub(subscribe, symbol, Period.day.value), dayKlineCallback);
                }

                if (SocketManager.getInstance(TradeType.valueOf(tradeType)) != null) {
                    SocketManager.getInstance(TradeType.valueOf(tradeType)).send(new MarketDetailExSub(subscribe, symbol), detailExCallback);
                }
            }

            @Override
            public void stop() {
                // A watchdog re-armed after this, for instance by a detail callback, still exits
                // at its resumed check.
                MainThreadHandler.getInstance().removeCallbacks(retryRunnable);
            }

            // 超过 5 秒没有收到数据变更要重新订阅/Resubscribe
            @Override
            public void scheduleRefresh() {
                // Removing before posting keeps one pending copy, so each call moves the deadline
                // to 5 s after the latest data.
                MainThreadHandler.getInstance().removeCallbacks(retryRunnable);
                MainThreadHandler.getInstance().postDelayed(retryRunnable, 5 * 1000);
            }


            Runnable hideLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                // start may have queued several copies; the first to run removes the rest.
                MainThreadHandler.getInstance().removeCallbacks(this);
                getView().setLoading(false);
            }
            };

            }
            }
