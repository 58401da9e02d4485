/*
 * Feeds a home screen with two price rankings, banners, operation content, notices, a country
 * label and net-asset figures, each fetched off the main thread and delivered back on it. When the
 * screen becomes visible, it subscribes to the market-overview socket feed and loads the symbol
 * list. Loading symbols sets the supported names, builds the newest-listed map and then attaches
 * the price stream, in that order. Each price update rebuilds the top ten movers and the ten
 * newest coins inside the same list objects the view already holds, then refreshes the adapters. A
 * five-second task re-sends the socket subscription when the socket is down, and account balances
 * reload on every sixth price update.
 */
package com.renbetec.index.presenter;

import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.renbetec.account.entity.BalanceDataTotal;
import com.renbetec.account.entity.LegalDataTotal;
import com.renbetec.account.entity.MarginBalanceDataTotal;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.adapter.BannerPagerAdapter;
import com.renbetec.adapter.OperationPagerAdapter;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.bean.IndexCache;
import com.renbetec.cloud.kyc.cache.CacheManager;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.bean.MarginSymbolBean;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.entity.CloudBannerItem;
import com.renbetec.entity.CloudNoticeItem;
import com.renbetec.homemarket.bean.MarketOverviewResponse;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.homemarket.model.MarketDataModel;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.index.bean.RealTimePrice;
import com.renbetec.finance.cache.BalanceDataCache;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.LanguageHeaderUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.rollviewpager.RollPagerView;
import com.renbetec.websocket.SocketManager;
import com.renbetec.websocket.bean.MarketOverviewSub;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

/**
 * Presenter for the home screen: top movers, newest listed coins, banners, operation content,
 * notices and the account's net assets. The price lists are seeded from the "indexCache" object in
 * attach and saved back in onStop.
 */
public class IndexPresenter extends BaseFragmentPresenter<IndexPresenter.IndexView> {
    /**
     * The previous update's price for each symbol, so every new RealTimePrice can carry the prior
     * close as its last price. Entries are only ever added or overwritten, never removed.
     */
    private Map<String, SymbolPrice> lastSymbolPrices = new HashMap<>();
    /**
     * Online symbols ordered from newest listing to oldest, created by fetchOnlineSymbolMap with
     * null values. updateRealTimePrices fills in values only for keys already present, so a null
     * value means no price has arrived yet.
     */
    private Map<String, RealTimePrice> onlineSymbolPrices = new LinkedHashMap<>();
    /**
     * Handed to the view once in attach and afterwards only cleared and refilled, so the adapter
     * picks up changes on notifyDataSetChanged. Replacing this reference would disconnect it from
     * the view.
     */
    private List<RealTimePrice> newCoinPrices = new ArrayList<>();
    /**
     * Same rule as newCoinPrices: the view holds this exact list object, so it is refilled in
     * place, never reassigned.
     */
    private List<RealTimePrice> topPrices = new ArrayList<>();
    /**
     * Reset to 1 whenever visibility changes, so the first balance reload lands on the sixth price
     * update after the screen appears, not the first.
     */
    private int refreshCounter = 1;
    /**
     * Read by refreshTask and the overview callback; once false, neither one schedules another
     * poll.
     */
    private boolean visible;
    /**
     * Replaced each time the screen becomes visible, because an Rx subscriber stays unsubscribed
     * once unsubscribed and cannot be attached to a new stream.
     */
    private Subscriber priceSubscriber;
    /**
     * Either the object read back in attach or, after the first non-empty ranking, the IndexCache
     * singleton. It stays null if neither has happened, and that null is what onStop stores.
     */
    private IndexCache indexCache;

    private List<CloudBannerItem> banners = new ArrayList<>();
    private BannerPagerAdapter bannerAdapter;

    private OperationPagerAdapter operationAdapter;

    private String spotNetAsset;
    private String marginNetAsset;
    private String legalNetAsset;
    private boolean spotAssetLoaded;
    private boolean marginAssetLoaded;
    private boolean marginSymbolsLoaded;
    private boolean currencyListLoaded;
    private String lastAccountId;
    /**
     * Must be set before any price update arrives. loadSymbols sets it before calling
     * dismissLoading, which is what subscribes to the price stream.
     */
    private String[] supportedSymbols;
    private List<CloudNoticeItem> notices;

    @Override
    public void attach(BaseCoreActivity activity, IndexView view) {
        // Runs first so that getView() and getActivity() return values for the setup below.
        super.attach(activity, view);
        // Starts a currency-rate fetch whose result is discarded here.
        loadCoinConfig();
        bannerAdapter = new BannerPagerAdapter(getView().getBannerPager());
        operationAdapter = new OperationPagerAdapter(getView().getOperationPager());
        // updateBannerView relies on this delta when it moves the banner pager after new data.
        bannerAdapter.setPosDelta(-1);
        getView().getBannerPager().setAdapter(bannerAdapter);
        getView().getOperationPager().setAdapter(operationAdapter);
        // Reads back the object onStop saved under the same key. The value may be null on a first
        // run.
        indexCache = (IndexCache) CacheManager.getInstance(getActivity()).getAsObject("indexCache");
        if (indexCache != null) {
            List<RealTimePrice> newCoinPricesList = indexCache.getNewCoinPricesList();
            List<RealTimePrice> realTimePrices = indexCache.getRealTimePrices();
            // Assumes the cached lists are non-null. Empty cached lists are skipped so the current
            // lists stay untouched.
            if (!newCoinPricesList.isEmpty()) {
                newCoinPrices.addAll(newCoinPricesList);
            }
            if (!realTimePrices.isEmpty()) {
                topPrices.addAll(realTimePrices);
            }
        }
        // Passes the live list objects, not copies, so later in-place refills show up in the view.
        getView().setTopPriceList(topPrices);
        getView().setNewCoinList(newCoinPrices);
        loadMarginConfig();

        loadNotices();
    }


    @Override
    public void onResume() {
        super.onResume();
        loadBanners();
        loadOperationContent();
    }

    /**
     * Any outcome other than a non-empty list hides the section, including null data, an empty
     * list and both error callbacks.
     */
    private void loadOperationContent() {
        Map<String, String> params = new HashMap<>();
        params.put("position", "HOME_PAGE");
        ApiRequestFactory.createUserCenter(HbCloudService.class).getOperationContentList(params)
        .compose(ApiRequestFactory.intStatusTransformer())
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(CallbackSubscriber.create((data) -> {
            if (data == null || data.isEmpty()) {
                getView().getOperationView().setVisibility(View.GONE);
                return;
            }
            // With a single item, swiping is turned off so the pager cannot be scrolled away from
            // it.
            if (data.size() == 1) {
                getView().getOperationPager().setNoScroll(true);
            } else {
                getView().getOperationPager().setNoScroll(false);
            }
            getView().getOperationView().setVisibility(View.VISIBLE);
            operationAdapter.setData(data);
            operationAdapter.notifyDataSetChanged();
            // Auto-play is stopped after every load, whatever the item count.
            getView().getOperationPager().stopPlay();
        }, (error) -> {
            getView().getOperationView().setVisibility(View.GONE);
        }, (error) -> {
            getView().getOperationView().setVisibility(View.GONE);
        }));
    }

    /**
     * The response's margin flag is stored as the legal-enabled setting, and loadAccountBalances
     * checks that setting before loading margin symbols. The view then reloads its assets.
     */
    private void loadMarginConfig() {
        AppConfigUtil.fetchExchangeInfo(false)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(CallbackSubscriber.create((bean) -> {
            AppConfigUtil.setLegalEnabled(bean.isMarginEnable());
            getView().refreshAssets();
        }));
    }

    /**
     * Rebuilds the newest-listed map and only then attaches the price stream. This order ensures
     * the map's keys exist before the first price update tries to fill them.
     */
    private void dismissLoading() {
        fetchOnlineSymbolMap().compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(CallbackSubscriber.create((symbolPriceMap) -> {
            subscribeOverviewData();
        }));
    }

    /**
     * The refresh flag only controls whether SymbolHelper fetches anew. The steps afterwards run
     * on each successful load.
     */
    private void loadSymbols(boolean refresh) {
        fetchSymbols(refresh).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(CallbackSubscriber.create((symbolBeans) -> {

            List<String> symbols = SymbolHelper.getOnlineSymbolNames();
            // Stored as an array for updateRealTimePrices, which turns it into a set on each
            // update.
            supportedSymbols = symbols.toArray(new String[symbols.size()]);

            // Balances are requested only for a logged-in account, and tickRefresh follows the
            // same rule.
            if (AccountHelper.getInstance().isLogin()) {
                loadAccountBalances();
            }
            dismissLoading();
            // Forces a margin-symbol refresh whose result is ignored.
            refreshMarginSymbols();
            PrimeTradeManager.getInstance().refreshPrimeInfo();
        }));
    }

    private void refreshMarginSymbols() {
        fetchMarginSymbolList().compose(RxTransformers.applyIoToComputation())
                .subscribe(new EmptySubscriber());
    }

    /**
     * Always passes true to SymbolHelper, unlike loadMarginSymbols, which passes its loaded flag.
     */
    private Observable<List<MarginSymbolBean>> fetchMarginSymbolList() {
        return SymbolHelper.fetchMarginSymbols(true)
                .compose(RxTransformers.applyIoToComputation());
    }

    private Observable<List<SymbolBean>> fetchSymbols(boolean refresh) {
        return SymbolHelper.fetchSymbols(refresh).compose(RxTransformers.applyIoToComputation());
    }

    private void loadCoinConfig() {
        CurrencyPricing.getCurrencyRates(true)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new EmptySubscriber());
    }

    /**
     * tradeOpenAt is parsed as a BigDecimal, so it must be a numeric string. The comparator puts
     * larger values first; for example, listings opened at 300, 100 and 200 come out as 300, 200,
     * 100.
     */
    private Observable<Map<String, RealTimePrice>> fetchOnlineSymbolMap() {
        return fetchSymbols(true)
        .flatMap(Observable::from)
        .toSortedList((lhs, rhs) -> new BigDecimal(rhs.getTradeOpenAt()).compareTo(new BigDecimal(lhs.getTradeOpenAt())))
        .map((symbolBeans) -> {
            Map<String, RealTimePrice> symbolSet = new LinkedHashMap<>();
            for (SymbolBean symbolBean : symbolBeans) {
                // Only symbols whose state is "online" and that lack the prime tag become keys.
                // The LinkedHashMap keeps the sorted order.
                if (symbolBean.getState().equals("online")) {
                    if (!symbolBean.isPrimeCloudTag()) {//PRIME 标签的新币 首页不展示
                        symbolSet.put(symbolBean.getSymbol(), null);
                    }
                }
            }
            // Swaps in a new map instead of editing the old one, which drops any prices filled in
            // earlier.
            onlineSymbolPrices = symbolSet;
            return symbolSet;
        });
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        this.visible = visible;
        // Restarts the balance-reload cadence on every show and hide.
        refreshCounter = 1;
        if (visible) {
            // Guarded because EventBus throws when the same subscriber registers twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            checkAccountChanged();
            // The previous stream is cut before a new subscriber is made, so two subscribers never
            // update the adapters at the same time.
            if (priceSubscriber != null) {
                priceSubscriber.unsubscribe();
            }
            priceSubscriber = newPriceSubscriber();
            // Sends the socket subscription and loads symbols. The symbol load attaches the new
            // priceSubscriber.
            refreshData(false);
            // Starts the first five-second check.
            startPolling();
        } else {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (priceSubscriber != null) {
                priceSubscriber.unsubscribe();
            }
            // Tells the socket to stop the overview feed. Polling also stops, because refreshTask
            // and the callback reschedule only while visible.
            subscribeMarketOverview(false);
        }

        if (visible) {
            // Without a token the label is cleared and nothing is fetched.
            if (AppConfigUtil.hasToken()) {
                // zip waits for both fetches. The lambda walks the string list in order and
                // returns the matching currency's name for the first case-insensitive match that
                // is not disabled. For example, strings ["a","b"] with bean "A" disabled and bean
                // "B" enabled give "B". No match, or an empty or null list, gives "".
                Observable.zip(CurrencyPricing.getSymbolList(false), CurrencyConfigHelper.fetchCurrenciesWithChains(false, ContextUtils.getLanguage()), (cities, countries) -> {
                    if (cities != null && cities.size() > 0) {
                        for (String city : cities) {
                            for (CurrencyBean c : countries) {
                                if (city.equalsIgnoreCase(c.getName()) && !c.isCountryDisabled()) {
                                    return c.getName();
                                }
                            }
                        }
                    }
                    return "";
                })
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                        .subscribe(CallbackSubscriber.create((s) -> {
                            if (TextUtils.isEmpty(s)) {
                                getView().setCountry("");
                            } else {
                                // Locale.US keeps upper-casing the same on every device, whatever
                                // the user's language rules for letters such as i.
                                getView().setCountry(String.valueOf(s).toUpperCase(Locale.US));
                            }
                        }, (e) -> {
                            // Both error paths clear the label rather than keeping an older value.
                            getView().setCountry("");
                        }, (e) -> {
                            getView().setCountry("");
                        }));
            } else {
                getView().setCountry("");
            }
        }
    }

    /**
     * Notifies the view only when logged in with a non-null id that differs from the last one
     * seen. Because lastAccountId starts null, the first visible pass after login counts as a
     * change.
     */
    private void checkAccountChanged() {
        if (AccountHelper.getInstance().isLogin() && AccountHelper.getInstance().getUserId() != null &&
        !AccountHelper.getInstance().getUserId().equals(lastAccountId)) {
            getView().onAccountChanged();
        }
        // Recorded on every call, including when logged out, so the next comparison is always
        // against the latest id.
        lastAccountId = AccountHelper.getInstance().getUserId();
    }

    public void refreshData(boolean refresh) {
        // Subscribes through the socket and then loads symbols from the cached list (false).
        subscribeMarketOverview(true);
        loadSymbols(false);
    }

    protected void startPolling() {
        // Removing the pending task first keeps at most one refreshTask queued.
        MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        MainThreadHandler.getInstance().postDelayed(refreshTask, 5000);
    }

    // Reloads the account balances on every sixth price update.
    private void tickRefresh() {
        if (refreshCounter % 6 == 0) {
            if (AccountHelper.getInstance().isLogin()) {
                loadAccountBalances();
            }
        }
        refreshCounter++;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // A missing or connected socket manager just re-queues the check while visible. A
            // disconnected one gets the subscription re-sent instead, and polling resumes when
            // handleMarketOverview receives the next response.
            if (SocketManager.getInstance() == null || SocketManager.getInstance().isConnected()) {
                if (visible) {
                    MainThreadHandler.getInstance().postDelayed(this, 5000);
                }
            } else {
                subscribeMarketOverview(true);
            }
        }
    };

    private void subscribeMarketOverview(boolean sub) {
        if (SocketManager.getInstance() != null) {
            // true subscribes and false unsubscribes. The same callback object is passed both
            // times.
            SocketManager.getInstance().send(new MarketOverviewSub(sub), marketOverviewCallback);
        }
    }

    /**
     * Parses raw socket text with fastjson and stores the result in the shared market model.
     */
    private WebSocketCallback<MarketOverviewResponse> marketOverviewCallback = new WebSocketCallback<MarketOverviewResponse>() {
        @Override
        public void onResponse(MarketOverviewResponse res) {
            handleMarketOverview(res);
        }

        @Override
        public MarketOverviewResponse parse(String data) {
            return parseMarketOverview(data);
        }

        public MarketOverviewResponse parseMarketOverview(String rawData) {
            return JSON.parseObject(rawData, MarketOverviewResponse.class);
        }

        public void handleMarketOverview(MarketOverviewResponse res) {
            // Responses that arrive after the view is gone are dropped before touching shared
            // state.
            if (getView() == null || !getView().isAlive()) {
                return;
            }
            MarketDataModel.getInstance().updateOverview(res);
            // Each response pushes the next check out to five seconds after it, so a steady feed
            // keeps postponing the check.
            if (visible) {
                startPolling();
            }
        }
    };

    /**
     * Errors are only printed, so a failed stream leaves the current lists on screen.
     */
    private Subscriber newPriceSubscriber() {
        return new CallbackSubscriber<List<SymbolPrice>>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onNext(List<SymbolPrice> symbolPrices) {
                handlePriceUpdate(symbolPrices);
            }

            public void handlePriceUpdate(List<SymbolPrice> symbolPrices) {
                // The lists were already rebuilt by doOnNext in subscribeOverviewData before this
                // runs.
                super.onNext(symbolPrices);
                // When both lists are still empty, the adapters are not refreshed and the update
                // does not count toward balance reloads.
                if (!newCoinPrices.isEmpty() || !topPrices.isEmpty()) {
                    getView().getTopPriceAdapter().notifyDataSetChanged();
                    getView().getNewCoinAdapter().notifyDataSetChanged();
                    tickRefresh();
                }
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                e.printStackTrace();
            }

            @Override
            public void handleError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        };
    }

    private void subscribeOverviewData() {
        // retry() resubscribes without limit after any error.
        MarketDataModel.getInstance().getPrices()
        .retry()
        .compose(RxTransformers.applyIoToMainWithLifecycle(null))
        .doOnNext((symbolPrices) -> updateRealTimePrices(symbolPrices))
        .subscribe(priceSubscriber);
    }

    // Builds the top movers and the newest listed coins from the latest prices.
    private void updateRealTimePrices(List<SymbolPrice> symbolPrices) {

        // Iterates over a copy of the incoming list instead of the list itself.
        List<SymbolPrice> source = new ArrayList<>(symbolPrices);

        // Symbols outside the supported names are skipped.
        Set<String> symbols = new HashSet<>(Arrays.asList(supportedSymbols));
        List<RealTimePrice> realTimePriceList = new ArrayList<>();
        List<RealTimePrice> newOnlineSymbols = new ArrayList<>();

        SymbolPrice symbolPrice;
        String symbol;
        SymbolPrice lastSymbolPrice;

        for (int i = 0; i < source.size(); i++) {
            symbolPrice = source.get(i);
            symbol = symbolPrice.getSymbol();
            if (symbols.contains(symbol)){
                lastSymbolPrice = lastSymbolPrices.get(symbol);
                // A symbol seen for the first time uses its own current price as the previous one,
                // so its last price equals its price.
                if (lastSymbolPrice == null) {
                    lastSymbolPrice = symbolPrice;
                }
                RealTimePrice p = new RealTimePrice();
                p.setSymbolId(symbol);
                // Null prices become 0 so the values stored for display are always set.
                if (lastSymbolPrice.getClose() == null) {
                    p.setLastPrice(0.0);
                } else {
                    p.setLastPrice(lastSymbolPrice.getClose());
                }

                if (symbolPrice.getClose() == null) {
                    p.setPrice(0.0);
                } else {
                    p.setPrice(symbolPrice.getClose());
                }

                if (symbolPrice.getOpen() == null) {
                    p.setoPrice(0.0);
                } else {
                    p.setoPrice(symbolPrice.getOpen());
                }

                // Built from the double itself, so the BigDecimal holds its exact binary
                // expansion, which the 32-decimal cut later truncates.
                BigDecimal closeBigDecimal;
                if (symbolPrice.getClose() == null) {
                    closeBigDecimal = new BigDecimal("0");
                } else {
                    closeBigDecimal = new BigDecimal(symbolPrice.getClose());
                }

                BigDecimal openBigDecimal;
                if (symbolPrice.getOpen() == null) {
                    openBigDecimal = new BigDecimal("0");
                } else {
                    openBigDecimal = new BigDecimal(symbolPrice.getOpen());
                }

                // Close minus open, which becomes a percentage only after the division below.
                BigDecimal percentBigDecimal = closeBigDecimal.subtract(openBigDecimal);

                BigDecimal sourceBigDecimal;
                sourceBigDecimal = openBigDecimal;

                // The change is taken relative to the open price. For example, open 100 and close
                // 110 give 10 / 100 = 0.1, cut to 32 decimals. A zero open gives the plain
                // difference instead of dividing by zero.
                String percentString = BigDecimal.ZERO.compareTo(sourceBigDecimal) == 0 ? percentBigDecimal.setScale(32, BigDecimal.ROUND_DOWN).toString() : percentBigDecimal.divide(sourceBigDecimal, 32, BigDecimal.ROUND_DOWN).toString();

                p.setPercent(percentString);

                realTimePriceList.add(p);

                // Copied as-is and may be null.
                Double volume = symbolPrice.getAmount();

                p.setAmount(volume);
                // SymbolHelper splits the symbol into base and quote currency for the PRO trade
                // type. The upper-cased base is the display name.
                String tradeBaseCurrency = SymbolHelper.getBaseCurrencyOf(symbolPrice.getSymbol(), TradeType.PRO);
                String tradeSymbol = SymbolHelper.getQuoteCurrencyOf(symbolPrice.getSymbol(), TradeType.PRO);

                String currencyNameWithUpper = tradeBaseCurrency.toUpperCase(Locale.US);
                p.setName(currencyNameWithUpper);
                p.setBaseCurrencyName(tradeBaseCurrency);
                p.setQuoteCurrencyName(tradeSymbol);

                // Saved after use so the next update reads this update's close as its last price.
                lastSymbolPrices.put(symbolPrice.getSymbol(), symbolPrice);

            }
        }
        // If no supported symbol appears in this update, both lists keep their previous contents.
        if (!realTimePriceList.isEmpty()) {
            Observable.from(realTimePriceList)
            .doOnNext((price) -> {
                // Only symbols already keyed as online, non-prime listings get a price. Their
                // position in the map stays the listing order.
                if (onlineSymbolPrices.keySet().contains(price.getSymbolId())) {
                    onlineSymbolPrices.put(price.getSymbolId(), price);
                }
            })
            .toSortedList((rhs, lhs) -> new BigDecimal(lhs.getPercent()).compareTo(new BigDecimal(rhs.getPercent())))
            .map((data) -> {
                if (data != null) {
                    // Keeps the ten largest changes. A list of ten or fewer passes through whole.
                    if (data.size() > 10) {
                        return data.subList(0, 10);
                    }
                } else {
                    return Collections.<RealTimePrice>emptyList();
                }
                return data;
            })
            .subscribe(CallbackSubscriber.create((data) -> {
                if (!data.isEmpty()) {
                    topPrices.clear();
                    topPrices.addAll(data);
                    // From here on the shared singleton is what onStop saves.
                    indexCache = IndexCache.getInstance();
                    indexCache.setRealTimePrices(topPrices);

                    // Follows listing order, newest first, and skips symbols with no price yet.
                    for (Map.Entry<String, RealTimePrice> entry : onlineSymbolPrices.entrySet()) {
                        if (entry.getValue() != null) {
                            newOnlineSymbols.add(entry.getValue());
                        }
                    }
                    if (!newOnlineSymbols.isEmpty()) {
                        newCoinPrices.clear();
                        // The ten newest-listed symbols that have a price.
                        if (newOnlineSymbols.size() > 10) {
                            newCoinPrices.addAll(newOnlineSymbols.subList(0, 10));
                        } else {
                            newCoinPrices.addAll(newOnlineSymbols);
                        }
                        // The newest-coin list changes only when the ranking is non-empty and at
                        // least one newest coin has a price. Otherwise the earlier list stays.
                        indexCache.setNewCoinPricesList(newCoinPrices);
                    }
                }
            }));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stores whatever indexCache holds, which attach reads back under the same key.
        CacheManager.getInstance(getActivity()).put("indexCache", indexCache);
    }

    /**
     * A null response or a null item list leaves the current notices as they are.
     */
    public void loadNotices() {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("sectionId", "360000039481");
        map.put("language", LanguageHeaderUtils.getLanguageHeader());
        ApiRequestFactory.createUserCenter(HbCloudService.class).getNoticeList(map)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(CallbackSubscriber.create(cloudNotice -> {
            if (cloudNotice == null || cloudNotice.getItems() == null) {
                return;
            }
            notices = cloudNotice.getItems();
            getView().showNotices(notices);
        }));
    }

    private void loadBanners() {
        // When the preference is off, no request is made and the banner area is not touched.
        if (PrefUtil.shouldShowHome(getActivity())) {
            ApiRequestFactory.createUserCenter(HbCloudService.class).getBannerInfo()
            .compose(ApiRequestFactory.intStatusTransformer())
            .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
            .subscribe(new CallbackSubscriber<List<CloudBannerItem>>() {
                @Override
                public void onNext(List<CloudBannerItem> data) {
                    handleBanners(data);
                }

                public void handleBanners(List<CloudBannerItem> data) {
                    super.onNext(data);
                    // Cleared before refilling. An empty or null response leaves a single blank
                    // item so the pager still has a page.
                    banners.clear();
                    if (data == null || data.isEmpty()) {
                        addPlaceholderBanner();
                    } else {
                        banners.addAll(data);
                    }
                    updateBannerView(false);
                }

                @Override
                public void handleApiError(APIStatusErrorException e) {
                    // On error the container is hidden, but the list keeps its earlier contents.
                    e.printStackTrace();
                    updateBannerView(true);
                }

                @Override
                public void handleError(Throwable e) {
                    e.printStackTrace();
                    updateBannerView(true);
                }
            });
        }
    }

    /**
     * Adds one blank item only when the list is empty. Directly after clear, as handleBanners
     * calls it, that is always the case.
     */
    private void addPlaceholderBanner() {
        if (banners.isEmpty()) {
            CloudBannerItem bannerItem = new CloudBannerItem();
            banners.add(bannerItem);
        }
    }

    private void updateBannerView(boolean error) {
        if (error) {
            // Hidden on error. Any other result shows the container and pushes the list to the
            // adapter.
            getView().getBannerContainer().setVisibility(View.GONE);
        } else {
            getView().getBannerContainer().setVisibility(View.VISIBLE);
            bannerAdapter.setData(banners);
            bannerAdapter.notifyDataSetChanged();
            getView().setBannerCount(banners.size());
            ViewPager viewPager = getView().getBannerPager().getViewPager();
            // With the position delta of -1 set in attach, this moves the pager one page
            // forward, so item 3 becomes item 4.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - bannerAdapter.getPosDelta());
            // Auto-play advances every 3000 ms.
            getView().getBannerPager().setPlayDelay(3000);
        }
    }

    /**
     * Starts three independent requests. Margin and legal balances are gated by separate config
     * flags, while spot balances always load after the currency list.
     */
    private void loadAccountBalances() {
        if (AppConfigUtil.isLegalEnabled()) {
            loadMarginSymbols();
        }
        loadCurrencyList();
        if (AppConfigUtil.getEnabled()) {
            loadLegalBalance();
        }
    }

    public void loadMarginSymbols() {
        // The loaded flag is passed through to SymbolHelper. retry(2) allows up to three attempts
        // in total.
        SymbolHelper.fetchMarginSymbols(marginSymbolsLoaded)
        .retry(2)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber<List<MarginSymbolBean>>() {
            @Override
            public void onNext(List<MarginSymbolBean> data) {
                handleMarginSymbols(data);
            }

            public void handleMarginSymbols(List<MarginSymbolBean> data) {
                super.onNext(data);
                // The margin balance is requested only after the margin symbols arrive, and the
                // flag is set once that request has started.
                loadMarginBalance();
                marginSymbolsLoaded = true;
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                // Any failure resets the flag, so the next call passes false again.
                marginSymbolsLoaded = false;
            }

            @Override
            public void handleError(Throwable e) {
                marginSymbolsLoaded = false;
            }
        });
    }

    public void loadCurrencyList() {
        // Same pattern as loadMarginSymbols: the flag is passed through, there are up to three
        // attempts, and success is followed by the spot balance.
        CurrencyConfigHelper.fetchCurrencies(currencyListLoaded, ContextUtils.getLanguage())
        .retry(2)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber<List<CurrencyBean>>() {
            @Override
            public void onNext(List<CurrencyBean> data) {
                handleCurrencies(data);
            }

            public void handleCurrencies(List<CurrencyBean> data) {
                super.onNext(data);
                loadSpotBalance();
                currencyListLoaded = true;
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                currencyListLoaded = false;
            }

            @Override
            public void handleError(Throwable e) {
                currencyListLoaded = false;
            }
        });
    }

    private void loadSpotBalance() {
        // On failure the last shown value is kept, or "--" if there has never been one.
        AccountBalanceRepository.getInstance().getBalanceTotal(TradeType.PRO, false, false)
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber<BalanceDataTotal>() {
            @Override
            public void onNext(BalanceDataTotal data) {
                handleSpotBalance(data);
            }

            public void handleSpotBalance(BalanceDataTotal data) {
                super.onNext(data);
                // Kept as text so the error handlers can show it again.
                spotNetAsset = String.valueOf(data.getNetAsset());
                getView().setSpotNetAsset(String.valueOf(data.getNetAsset()));
                spotAssetLoaded = true;
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                getView().setSpotNetAsset(TextUtils.isEmpty(spotNetAsset) ? "--" : spotNetAsset);
                spotAssetLoaded = false;
            }

            @Override
            public void handleError(Throwable e) {
                getView().setSpotNetAsset(TextUtils.isEmpty(spotNetAsset) ? "--" : spotNetAsset);
                spotAssetLoaded = false;
            }
        });
    }

    private void loadMarginBalance() {
        AccountBalanceRepository.getInstance().getMarginBalanceTotal(TradeType.MARGIN, false, false, SymbolHelper.getDefaultCurrency())
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
        .subscribe(new CallbackSubscriber<MarginBalanceDataTotal>() {
            @Override
            public void onNext(MarginBalanceDataTotal data) {
                handleMarginBalance(data);
            }

            public void handleMarginBalance(MarginBalanceDataTotal data) {
                super.onNext(data);
                marginNetAsset = String.valueOf(data.getNetAsset());
                getView().setMarginNetAsset(String.valueOf(data.getNetAsset()));
                marginAssetLoaded = true;
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                getView().setMarginNetAsset(TextUtils.isEmpty(marginNetAsset) ? "--" : marginNetAsset);
                marginAssetLoaded = false;
            }

            @Override
            public void handleError(Throwable e) {
                getView().setMarginNetAsset(TextUtils.isEmpty(marginNetAsset) ? "--" : marginNetAsset);
                marginAssetLoaded = false;
            }
        });
    }

    public void loadLegalBalance() {

        // Unlike spot and margin, there is no loaded flag here, only the last value as a fallback.
        BalanceDataCache.getInstance().getLegalData()
        .compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(new CallbackSubscriber<LegalDataTotal>() {
            @Override
            public void onNext(LegalDataTotal data) {
                handleLegalBalance(data);
            }

            public void handleLegalBalance(LegalDataTotal data) {
                super.onNext(data);
                legalNetAsset = String.valueOf(data.getNetAsset());
                getView().setLegalNetAsset(String.valueOf(data.getNetAsset()));
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                getView().setLegalNetAsset(TextUtils.isEmpty(legalNetAsset) ? "--" : legalNetAsset);
            }

            @Override
            public void handleError(Throwable e) {
                getView().setLegalNetAsset(TextUtils.isEmpty(legalNetAsset) ? "--" : legalNetAsset);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent e) {
        // When the view is gone, the event is ignored and no login screen opens.
        if (getView() != null && getView().isAlive()) {
            LoginNavigator.getInstance().openLogin(getActivity(), null);
            getView().onTokenExpired();
        }
    }

    /**
     * Getters expose widgets the presenter drives directly. Setters take text or the live lists
     * described above.
     */
    public interface IndexView extends HuobiView {
        void onAccountChanged();

        void onTokenExpired();

        EasyAdapter getTopPriceAdapter();

        EasyAdapter getNewCoinAdapter();

        RollPagerView getBannerPager();

        RollPagerView getOperationPager();

        View getBannerContainer();

        View getOperationView();

        void setBannerCount(int count);

        void showNotices(List<CloudNoticeItem> notices);

        void setNewCoinList(List<RealTimePrice> data);

        void setTopPriceList(List<RealTimePrice> data);

        void setSpotNetAsset(String text);

        void setMarginNetAsset(String text);

        void setLegalNetAsset(String text);

        void setCountry(String text);

        void refreshAssets();
    }
}
