/*
 * Keeps a process-wide cache of Prime trade info and Prime symbol names, and runs a countdown that
 * reloads that cache around each scheduled time. loadData and refresh both zip the symbol list
 * with the Prime info request, clear all four lists and refill them. loadData then derives tick
 * times from each bean's begin, end and open-trade times and, in mode 0, starts a CountDownTimer.
 * The timer posts to timerHandler, which reloads with mode 1 at each tick time and calls refresh
 * when the countdown ends, reaching the caller through the PrimeDataListener last set by loadData.
 * The remaining methods wrap single Prime service requests.
 */
package com.renbetec.trade.prime.handler;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.prime.api.PrimeTradeService;
import com.renbetec.trade.prime.bean.AlitokenBean;
import com.renbetec.trade.prime.bean.PrimeBrandConfigBean;
import com.renbetec.trade.prime.bean.PrimeLimitBean;
import com.renbetec.trade.prime.bean.PrimeOrderDetailBean;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Prime交易信息管理与倒计时刷新
 */
public class PrimeTradeManager {
    /**
     * Filled from the Prime info response and searched by findTradeInfo and isPrimeSymbol.
     */
    public List<PrimeTradeInfoBean> tradeInfoList = new ArrayList<>();
    /**
     * Symbol names tagged as Prime cloud whose state is not offline, ignoring case.
     */
    public List<String> primeSymbolList = new ArrayList<>();
    /**
     * Seconds from the server's current time until each future begin, end or open-trade time, up
     * to three per bean.
     */
    public List<Long> countdownList = new ArrayList<>();
    /**
     * Sorted seconds after a load at which the timer reloads: each countdown value, plus that
     * value minus 60 when still positive, so a reload also happens one minute before each event.
     */
    public List<Long> tickTimes = new ArrayList<>();

    public PrimeDataListener listener;
    /**
     * Largest tick time, used as the timer length in seconds. It is not reset when no event lies
     * ahead.
     */
    private long maxCountdown = 0;
    private int mode = 0;
    private CountDownTimer timer;
    private static volatile PrimeTradeManager instance;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance
     * without taking the lock after the first call.
     */
    public static PrimeTradeManager getInstance() {
        if (instance == null) {
            synchronized (PrimeTradeManager.class) {
                if (instance == null) {
                    instance = new PrimeTradeManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1002) {
                loadData(1, listener);
            } else if (what == 1003) {
                refresh(true);
            }
        }
    };

    /**
     * Empties the lists rather than appending, so each computeCountdowns starts from nothing and
     * old countdowns are not counted twice.
     */
    public void clearCache() {
        getInstance().primeSymbolList.clear();
        getInstance().tradeInfoList.clear();
        getInstance().countdownList.clear();
        getInstance().tickTimes.clear();
    }

    /**
     * 初始化加载
     *
     * @param mode     0-执行周期性获取 1-执行一次获取
     * @param listener 数据监听
     */
    public void loadData(int mode, PrimeDataListener listener) {
        this.mode = mode;
        this.listener = listener;

        // zip waits for both the symbol list and the Prime info list, then pairs the filtered
        // symbol names with the info beans.
        Observable.zip(SymbolHelper.fetchSymbols(false),
                        ApiRequestFactory.createMargin(PrimeTradeService.class).getPrimeInfoList().compose(ApiRequestFactory.ucIntCodeTransformer()),
                        (symbolBeans, primeTradeInfoBeans) -> {
                            List<String> symbols = new ArrayList<>();
                            for (SymbolBean bean : symbolBeans) {
                                if (bean.isPrimeCloudTag() && !bean.getState().equalsIgnoreCase("offline")) {
                                    symbols.add(bean.getSymbol());
                                }
                            }
                            return Pair.create(symbols, primeTradeInfoBeans);
                        }).compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(result -> {
                    // Nothing is cleared or notified if a request fails. On success with an empty
                    // info list, the cache is cleared but no countdown starts and onLoaded is
                    // skipped.
                    clearCache();
                    primeSymbolList.addAll(result.first);
                    tradeInfoList.addAll(result.second);
                    if (!tradeInfoList.isEmpty()) {
                        // A reload with mode 1 from the timer only recomputes tick times. The
                        // timer is created by a mode 0 load when none is running.
                        PrimeTradeManager.this.startCountdown(PrimeTradeManager.this.mode);
                        // Here mode is the captured parameter, so onLoaded fires only for loads
                        // made with mode 1, including the timer's reloads.
                        if (mode == 1 && PrimeTradeManager.this.listener != null) {
                            PrimeTradeManager.this.listener.onLoaded();
                        }
                    }
                }));
    }

    /**
     * @param callback 接口调用后callback
     */
    public void refresh(boolean callback) {
        // Makes the same two requests as loadData, but filters after the zip and never starts or
        // changes the countdown.
        Observable.zip(SymbolHelper.fetchSymbols(false),
                ApiRequestFactory.createMargin(PrimeTradeService.class).getPrimeInfoList().compose(ApiRequestFactory.ucIntCodeTransformer()),
                Pair::create).compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(result -> {
                    clearCache();
                    for (SymbolBean bean : result.first) {
                        if (bean.isPrimeCloudTag() && !bean.getState().equalsIgnoreCase("offline")) {
                            primeSymbolList.add(bean.getSymbol());
                        }
                    }
                    tradeInfoList.addAll(result.second);
                    // Uses the listener left by the last loadData. It is called only when callback
                    // is true and the info list is not empty.
                    if (!tradeInfoList.isEmpty() && callback) {
                        listener.onRefresh();
                    }
                }));
    }

    public Observable<List<PrimeTradeInfoBean>> fetchPrimeInfoList() {
        return ApiRequestFactory.createMargin(PrimeTradeService.class)
                .getPrimeInfoList().compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public void updateTradeInfos(List<PrimeTradeInfoBean> tradeBeans) {
        // Null or empty input leaves the current list untouched.
        if (tradeBeans == null || tradeBeans.size() == 0) return;
        tradeInfoList.clear();
        tradeInfoList.addAll(tradeBeans);
    }

    /**
     * 重新拉取Prime交易信息列表
     */
    public void refreshPrimeInfo() {
        // The list is cleared before the request, so it stays empty until a non-empty response
        // arrives, and remains empty on failure or an empty reply.
        tradeInfoList.clear();
        ApiRequestFactory.createMargin(PrimeTradeService.class)
                .getPrimeInfoList().compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .doOnNext(primeTradeInfoBeans -> {
                    if (!primeTradeInfoBeans.isEmpty()) {
                        tradeInfoList.addAll(primeTradeInfoBeans);
                    }
                })
                .subscribe(new EmptySubscriber());
    }

    /**
     * Unlike the load methods, no scheduler transformer is applied here; callers subscribe and
     * choose threads.
     */
    public Observable<String> placeOrder(Map<String, Object> params) {
        return ApiRequestFactory.createMargin(PrimeTradeService.class)
                .primeOrderPlace(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public Observable<String> sellOrder(Map<String, Object> params) {
        return ApiRequestFactory.createMargin(PrimeTradeService.class)
                .primeOrderSell(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * 判断是否为Prime交易对
     */
    public boolean isPrimeSymbol(String symbol) {
        // Is false before the first load fills tradeInfoList, because the name needs both a pro
        // symbol entry and a cached trade info.
        return SymbolHelper.getProSymbolNames().contains(symbol) &&
                findTradeInfo(symbol) != null;
    }

    /**
     * 查询订单详情
     */
    public Observable<List<PrimeOrderDetailBean>> getOrderDetails(String orderId) {
        return ApiRequestFactory.createMargin(PrimeTradeService.class)
                .getOrderDetailList(orderId).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * 获取限额
     */
    public Observable<PrimeLimitBean> getUserLimit(String symbol) {
        return ApiRequestFactory.createMargin(PrimeTradeService.class)
                .getUserLimit(symbol).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * 获取alitoken，验证用户信息
     */
    public Observable<AlitokenBean> getSliderAlitoken(String action) {
        return ApiRequestFactory.createMargin(PrimeTradeService.class)
                .getSliderAlitoken(action).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * Times are in milliseconds and truncated to seconds. Example: current 0, begin 30000, end
     * 300000, open-trade already past gives countdownList [30, 300]. tickTimes becomes [30, 240,
     * 300], since 30-60 is skipped, and maxCountdown is 300.
     */
    private void computeCountdowns() {
        for (PrimeTradeInfoBean bean : tradeInfoList) {
            if (bean.getCurrentTime() < bean.getBeginTime()) {
                countdownList.add((bean.getBeginTime() - bean.getCurrentTime()) / 1000);
            }
            if (bean.getCurrentTime() < bean.getEndTime()) {
                countdownList.add((bean.getEndTime() - bean.getCurrentTime()) / 1000);
            }
            if (bean.getCurrentTime() < bean.getOpenTradeTime()) {
                countdownList.add((bean.getOpenTradeTime() - bean.getCurrentTime()) / 1000);
            }
        }
        if (!countdownList.isEmpty()) {
            for (long v : countdownList) {
                tickTimes.add(v);
                if(v-60 > 0){
                    tickTimes.add(v-60);
                }
            }
            Collections.sort(tickTimes);
            maxCountdown = tickTimes.get(tickTimes.size() - 1);
        }
    }

    private void startCountdown(int mode) {
        computeCountdowns();
        // Only mode 0 creates a timer, and only when none is running. Later loads just rebuild
        // tickTimes, which this timer keeps reading.
        if (mode == 0 && timer == null) {
            // Every later load only rebuilds tickTimes and maxCountdown, which this running timer
            // keeps reading.
            timer = new CountDownTimer(maxCountdown * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Converts remaining time into seconds elapsed since start. With maxCountdown
                    // 300 and 270000 ms left, cuTime is 30, which matches a tick and posts a
                    // reload.
                    long cuTime = maxCountdown - millisUntilFinished / 1000;
                    if (tickTimes.contains(cuTime)) {
                        timerHandler.sendEmptyMessage(1002);
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the field lets a later mode 0 load start a new timer; message 1003
                    // then makes the handler call refresh(true).
                    timer = null;
                    timerHandler.sendEmptyMessage(1003);
                }
            };
            timer.start();
        }
    }

    /**
     * 根据交易对code查找交易信息
     */
    public PrimeTradeInfoBean findTradeInfo(String symbolCode) {
        // Returns the first bean whose symbolCode matches ignoring case. Beans with a null code
        // are skipped, and null is returned when nothing matches or the list is empty.
        PrimeTradeInfoBean info = null;
        if (!tradeInfoList.isEmpty()) {
            for (PrimeTradeInfoBean tradeInfoBean : tradeInfoList) {
                info = tradeInfoBean;
                if (tradeInfoBean.getSymbolCode() != null && tradeInfoBean.getSymbolCode().equalsIgnoreCase(symbolCode)) {
                    return info;
                }
            }
            info = null;
        }
        return info;
    }

    /**
     * 查询Prime品牌配置
     */
    public void fetchBrandConfig(PrimeBrandConfigCallback callback) {
        // Uses the user-center service rather than the margin one. One error handler passes
        // getErrMsg to the callback and the other passes getMessage.
        ApiRequestFactory.createUserCenter(PrimeTradeService.class)
                .getPrimeBrandConfig("brandConfig")
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(() -> callback.onComplete(),bean -> callback.onSuccess(bean),
                        e-> callback.onError(e.getErrMsg()),e -> callback.onError(e.getMessage())));
    }

    public interface PrimeBrandConfigCallback {
        void onComplete();
        void onSuccess(PrimeBrandConfigBean bean);
        void onError(String error);
    }

    /**
     * Prime数据监听
     */
    public interface PrimeDataListener {
        void onLoaded();
        void onRefresh();
    }
}
