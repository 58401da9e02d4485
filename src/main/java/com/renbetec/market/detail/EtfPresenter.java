/*
 * Drives the detail tab for one currency: it reads the pair from the host activity's intent,
 * derives its base currency and, each time the tab becomes visible, requests the currency
 * introduction. Only when the base currency is HB10 (any letter case) does it also request the ETF
 * composition and ETF info and start a 15-second price poll. That poll subscription is the one
 * piece of state kept between calls, and it is cancelled when the tab is hidden. attach must run
 * before onDelayedVisible, because every request is keyed on the baseCurrency that attach sets.
 */
package com.renbetec.market.detail;

import android.content.Intent;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.market.bean.CurrencyIntro;
import com.renbetec.market.bean.EtfInfo;
import com.renbetec.market.bean.EtfIngredient;
import com.renbetec.market.service.MarketInfoService;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.utils.FeatureFlags;
import com.renbetec.utils.RxTransformers;
import com.renbetec.websocket.bean.Period;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class EtfPresenter extends BaseFragmentPresenter<EtfPresenter.EtfView> {
    /**
     * Pair taken from the intent extra "symbol"; stays null when the activity has no intent.
     */
    private String symbol;
    private String baseCurrency;
    /**
     * Current 15-second price poll, kept so a repeat start or a hide can cancel it; null until the
     * first poll starts.
     */
    private rx.Subscription pollSubscription;

    /**
     * Match ignores case, so "hb10" also counts; a null baseCurrency gives false rather than
     * throwing, because the literal is the receiver.
     */
    private boolean isHb10() {
        return "HB10".equalsIgnoreCase(baseCurrency);
    }

    @Override
    public void attach(BaseCoreActivity activity, EtfView hv) {
        super.attach(activity, hv);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            symbol = intent.getStringExtra("symbol");
        }
        // Derived even when symbol stayed null; every later request uses this base currency rather
        // than the full pair.
        baseCurrency=SymbolHelper.getBaseCurrencyAny(symbol);
        // The loading state is shown only for HB10, the one case in which ETF data will be
        // requested.
        getView().setLoading(isHb10());
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        // Every return to visibility repeats all requests, so the tab refreshes each time it is
        // shown again.
        if (visible) {
            loadCurrencyIntro();
            if (isHb10()) {
                loadEtfIngredients();
                loadEtfInfo();

                // startPricePolling cancels any earlier poll first, so repeated visibility keeps a
                // single timer.
                startPricePolling();
            }
        } else {
            // Only the poll is cancelled here; the one-off requests are left alone.
            unsubscribe(pollSubscription);
        }
    }

    private void startPricePolling() {
        unsubscribe(pollSubscription);
        // An initial delay of 0 makes the first price request fire at once, then every 15 s: ticks
        // at 0, 15, 30 s and so on.
        pollSubscription = rx.Observable.interval(0, 15, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        loadLatestPrice();
                    }
                });
    }

    private void loadLatestPrice() {
        // Asks for one day-period index candle of the base currency; its close, converted with
        // String.valueOf, is the displayed price.
        ApiRequestFactory.createPro(MarketInfoService.class).getIndexKline(baseCurrency, Period.day.value, 1)
                .compose(ApiRequestFactory.<List<KlineInfo>>ucIntCodeTransformer())
                .compose(RxTransformers.<List<KlineInfo>>applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<List<KlineInfo>>() {
                    @Override
                    public void onNext(List<KlineInfo> klines) {
                        super.onNext(klines);
                        // An empty result shows the placeholder "--", as do both error handlers
                        // below, so a failed poll replaces the last price instead of leaving it.
                        if (!FeatureFlags.isEmpty(klines)) {
                            getView().showPrice(String.valueOf(klines.get(0).getClose()));
                        } else {
                            getView().showPrice("--");
                        }
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException api) {
                        getView().showPrice("--");
                    }

                    @Override
                    public void handleError(Throwable e) {
                        getView().showPrice("--");
                    }
                });
    }

    /**
     * Skips null entries and subscriptions that have already ended, so calling it twice or before
     * the first poll is harmless.
     */
    private void unsubscribe(Subscription... subs) {
        for (Subscription s : subs) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
    }

    private void loadEtfIngredients() {
        // Uses the default API host, unlike the price poll on the pro host; only a successful
        // result reaches the view from this method.
        ApiRequestFactory.createDefault(MarketInfoService.class).getEtfIngredient(baseCurrency)
                .compose(ApiRequestFactory.<List<EtfIngredient>>ucIntCodeTransformer())
                .compose(RxTransformers.<List<EtfIngredient>>applyIoToMainWithLifecycle(getView()))
                .subscribe(new EmptySubscriber<List<EtfIngredient>>() {
                    @Override
                    public void onNext(List<EtfIngredient> etfIngredients) {
                        super.onNext(etfIngredients);
                        getView().showEtfIngredients(etfIngredients);
                    }
                });
    }

    private void loadEtfInfo() {
        // Both error paths end in showEtfError; the API-error path runs the base handling first,
        // the network-error path does not.
        ApiRequestFactory.createDefault(MarketInfoService.class).getEtfInfo(baseCurrency)
                .compose(ApiRequestFactory.<EtfInfo>ucIntCodeTransformer())
                .compose(RxTransformers.<EtfInfo>applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<EtfInfo>() {
                    @Override
                    public void onNext(EtfInfo etfInfo) {
                        super.onNext(etfInfo);
                        getView().showEtfInfo(etfInfo);
                    }

                    @Override
                    public void handleError(Throwable e) {
                        getView().showEtfError();
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException api) {
                        super.handleApiError(api);
                        getView().showEtfError();
                    }
                });
    }

    private void loadCurrencyIntro() {
        // Locale string with underscores turned into hyphens, e.g. "zh_CN" becomes "zh-CN", sent
        // as the lang parameter.
        String lang = LocaleManager.getInstance().getSavedLocale().toString().replace("_","-");
        RequestParams requestParams = RequestParams.create().put("currency", baseCurrency).put("lang", lang);
        // Uses the secondary host and intStatusTransformer, unlike the other requests here; any
        // failure calls showCurrencyIntroFailed(null).
        ApiRequestFactory.createSecondary(MarketInfoService.class).getCurrencyIntro(requestParams.getParams())
                .compose(ApiRequestFactory.<CurrencyIntro>intStatusTransformer())
                .compose(RxTransformers.<CurrencyIntro>applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<CurrencyIntro>() {
                    @Override
                    public void onNext(CurrencyIntro intro) {
                        super.onNext(intro);
                        getView().showCurrencyIntro(intro);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException api) {
                        getView().showCurrencyIntroFailed(null);
                    }

                    @Override
                    public void handleError(Throwable e) {
                        getView().showCurrencyIntroFailed(null);
                    }
                });

    }

    /**
     * Null until attach has run.
     */
    public String getBaseCurrency() {
        return baseCurrency;
    }

    /**
     * showPrice receives either a close value or "--", and this presenter always passes null to
     * showCurrencyIntroFailed.
     */
    public interface EtfView extends HuobiView {
        void showEtfError();

        void showCurrencyIntro(CurrencyIntro intro);

        void showEtfInfo(EtfInfo response);

        void showEtfIngredients(List<EtfIngredient> etfIngredients);

        void showPrice(String price);

        void setLoading(boolean b);

        void showCurrencyIntroFailed(CurrencyIntro intro);
    }
}
