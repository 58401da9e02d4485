/*
 * Shows one currency's balance and its recent finance records. attach takes the BalanceDetailInfo
 * passed in the intent and builds a PageLoader backed by recordLoader, which loads records five at
 * a time and anchors each next page on the last record. loadBalanceDetail reads a fresh balance,
 * combines it with the cached currency config and coin list into a status bit mask, and replaces
 * currencyInfo with the result. The balance reloads when the screen restarts, and after a first
 * page loads or a withdrawal is cancelled through scheduleBalanceRefresh's three timed calls.
 * Withdrawal cancels arrive as FinanceRecordItem events on EventBus and are confirmed through a
 * dialog first.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.R;
import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.bean.FinanceRecordItem;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.page.PageLoader;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CurrencyDetailPresenter extends ActivityPresenter<CurrencyDetailPresenter.CurrencyDetailView> {
    /**
     * The info as launched, kept unchanged while currencyInfo is replaced by each balance reload.
     */
    private BalanceDetailInfo initialInfo;

    private PageLoader<FinanceRecordItem> recordPage;
    private TradeType tradeType;

    /**
     * Must be non-null before loadBalanceDetail or any page load, since both read it directly.
     */
    private BalanceDetailInfo currencyInfo;

    /**
     * True from attach until the first onStop; it keeps the first onStart from reloading the
     * balance the intent already supplied.
     */
    private boolean firstResume;

    @Override
    public void attach(BaseCoreActivity activity, CurrencyDetailView view) {
        super.attach(activity, view);

        EventBus.getDefault().register(this);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The same extra is read into both fields so they start from the same data; only
            // currencyInfo is later replaced.
            currencyInfo = (BalanceDetailInfo) intent.getSerializableExtra("currency_detail_info");
            initialInfo = (BalanceDetailInfo) intent.getSerializableExtra("currency_detail_info");
        }

        if (currencyInfo != null) {
            tradeType = currencyInfo.getTradeType();
            getView().showBalanceDetail(currencyInfo);
        }

        // recordLoader is a field initializer, so it already exists when attach runs even though
        // it is declared further down.
        recordPage = new PageLoader.Builder<FinanceRecordItem>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(false)
                .setPageSize(5)
                .setHost(view)
                .setDataSource(recordLoader)
                .build();

        firstResume = true;
    }

    /**
     * Matches the currency exactly against the symbol names sorted for its trade type; null info
     * or a null or empty name list gives false, and a null currency is compared as "".
     */
    public boolean isCurrencyInList(BalanceDetailInfo detailInfo) {
        if (detailInfo != null) {
            List<String> sortedSymbolNames = SymbolHelper.getSortedSymbolNames(detailInfo.getTradeType());
            String currency = detailInfo.getCurrency() == null ? "" : detailInfo.getCurrency();
            if (sortedSymbolNames != null && !sortedSymbolNames.isEmpty()) {
                for (String sortedSymbolName : sortedSymbolNames) {
                    if (currency.equals(sortedSymbolName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records reload on every start, including the first.
        recordPage.reload();

        if (!firstResume) {
            loadBalanceDetail(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        firstResume = false;
    }

    public void loadBalanceDetail(final boolean refreshCache) {
        // Each call fetches the balance for the current trade type, and refreshCache is passed
        // straight to the repository.
        AccountBalanceRepository.getInstance().getBalance(currencyInfo.getTradeType(), refreshCache)
                .map(new Func1<BalanceQueryData, BalanceDetailInfo>() {
                    @Override
                    public BalanceDetailInfo call(BalanceQueryData balanceData) {
                        String currency = currencyInfo.getCurrency();

                        String availableBalance = balanceData
                                .getAvailableBalance(currency);
                        String onOrdersBalance =
                                balanceData.getBalance(currency, "frozen");

                        BalanceDetailInfo info = new BalanceDetailInfo();
                        info.setAvailableAble(availableBalance);
                        info.setOnOrders(onOrdersBalance);
                        info.setCurrency(currencyInfo.getCurrency());
                        info.setShow(currencyInfo.isShow());
                        info.setTradeType(currencyInfo.getTradeType());

                        // Refresh the currency config cache in the background
                        CurrencyConfigHelper.fetchCurrenciesWithChains(true, ContextUtils.getLanguage()).compose(
                                RxTransformers.applyIoToComputation())
                                .subscribe(new EmptySubscriber());

                        List<CurrencyBean> currencyBeen = CurrencyConfigHelper.getCurrencies(info.getTradeType());
                        CurrencyBean currencyBean = null;
                        if (currencyBeen != null && !currencyBeen.isEmpty()) {
                            for (CurrencyBean bean : currencyBeen) {
                                // Currency config names must equal the currency exactly, while the
                                // coin lookup below ignores case.
                                if (bean != null && bean.getName().equals(info.getCurrency())) {
                                    currencyBean = bean;
                                    break;
                                }
                            }
                        }

                        // An unknown currency keeps the invisible flag
                        int status = 1;
                        if (currencyBean != null) {
                            status = 0;
                            if (currencyBean.isWhiteEnabled()) {
                                status |= 16;
                            }
                            if (currencyBean.isCountryDisabled()) {
                                status |= 8;
                            }
                            if (!currencyBean.isVisible()) {
                                status |= 1;
                            }
                            if (!currencyBean.isDepositEnabled()) {
                                status |= 2;
                            }
                            if (!currencyBean.isWithdrawEnabled()) {
                                status |= 4;
                            }
                        }

                        List<MarketCoin.Coin> coinList = CoinCache.getCoins();
                        MarketCoin.Coin coin = null;
                        if (coinList != null && !coinList.isEmpty()) {
                            for (MarketCoin.Coin bean : coinList) {
                                if (bean != null && bean.getShortName() != null &&
                                        bean.getShortName().equalsIgnoreCase(currencyInfo.getCurrency())) {
                                    coin = bean;
                                    break;
                                }
                            }
                        }

                        // A currency missing from the coin cache counts the same as a coin that is
                        // not tradable.
                        if (coin == null || !coin.isTrade()) {
                            status |= 0x20;
                        }

                        info.setStatus(status);

                        // Suspension texts come only from the config bean; an unknown currency
                        // leaves them unset.
                        if (currencyBean != null) {
                            info.setDescCanNotDeposit(currencyBean.getSuspendDepositDesc());
                            info.setDescCanNotWithDraw(currencyBean.getSuspendWithdrawDesc());
                            info.setDescInvisible(currencyBean.getSuspendVisibleDesc());
                        }

                        return info;
                    }
                })
                .compose(RxTransformers.<BalanceDetailInfo>applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<BalanceDetailInfo>() {
                    @Override
                    public void onNext(BalanceDetailInfo balanceDetailInfo) {
                        super.onNext(balanceDetailInfo);
                        // The new object replaces currencyInfo, so later page loads and reloads
                        // use its values.
                        currencyInfo = balanceDetailInfo;
                        getView().showBalanceDetail(currencyInfo);
                    }
                });
    }

    public void scheduleBalanceRefresh(final boolean refreshCache) {
        final Action1<Long> refresh = new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                loadBalanceDetail(refreshCache);
            }
        };
        // repeat(3) runs the one-second timer three times in a row, so the balance reloads about
        // one, two and three seconds later, each time with the same refreshCache flag.
        Observable.timer(1, TimeUnit.SECONDS)
                .repeat(3)
                .subscribe(refresh);
    }

    public BalanceDetailInfo getInitialInfo() {
        return initialInfo;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in attach.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus's default mode calls this on the posting thread, and the method shows a dialog, so
     * the event needs to be posted from the main thread.
     */
    @Subscribe
    @Keep
    public void cancelWithDraw(final FinanceRecordItem item) {
        String withdrawCancel = getRes().getString(R.string.withdraw_cancel_confirm);
        String cancel = getRes().getString(R.string.currency_detail_notice_dialog_cancel);
        String confirm = getRes().getString(R.string.currency_detail_notice_dialog_confirm);

        DialogUtils.showNewTwoButtonDialog(
                getActivity(),
                null,
                withdrawCancel,
                cancel,
                confirm,
                (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> {
                    dialog.dismiss();
                    ApiRequestFactory.createPro(FinanceService.class)
                            .withdrawCancel(item.getTransactionId())
                            .compose(ApiRequestFactory.<String>stringStatusTransformer())
                            .compose(RxTransformers.<String>applyIoToMainWithLifecycle(
                                    getView()))
                            .subscribe(
                                    ProgressSubscriber.create(getView(), new Action1<String>
                                            () {
                                                @Override
                                                public void call(String s) {
                                                    // The response string is ignored; the records reload
                                                    // and the balance is polled three times.
                                                    recordPage.reload();

                                                    scheduleBalanceRefresh(false);
                                                }
                                            }));
                });
    }

    public void refreshRecords() {
        recordPage.reload();
    }

    private PageLoader.DataSource<FinanceRecordItem> recordLoader = new PageLoader.DataSource<FinanceRecordItem>() {
        @Override
        public Observable<List<FinanceRecordItem>> loadFirst() {
            // The first page asks for five records for this currency, with no starting id.
            Map<String, Object> finanaceParams = RequestParams.create()
                    .put("currency", currencyInfo.getCurrency())
                    .put("size", 5)
                    .put("direct", "next")
                    .getParams();
            return ApiRequestFactory.createPro(FinanceService.class)
                    .queryAllFinances(finanaceParams)
                    .compose(ApiRequestFactory.<List<FinanceRecordItem>>stringStatusTransformer())
                    .flatMap(new Func1<List<FinanceRecordItem>, Observable<FinanceRecordItem>>() {
                        @Override
                        public Observable<FinanceRecordItem> call(
                                List<FinanceRecordItem> financeRecordItems) {
                            return Observable.from(financeRecordItems);
                        }
                    })
                    // 过滤 pending-tiny-amount 状态
                    .filter(new Func1<FinanceRecordItem, Boolean>() {
                        @Override
                        public Boolean call(FinanceRecordItem item) {
                            // Drops records in pending-tiny-amount state after the server has
                            // counted them, so a page may hold fewer than five: five returned with
                            // one pending gives four, and the fourth becomes the anchor.
                            return !item.getState().equals("pending-tiny-amount");
                        }
                    })
                    .toList()
                    .flatMap(new Func1<List<FinanceRecordItem>, Observable<FinanceRecordItem>>() {
                        @Override
                        public Observable<FinanceRecordItem> call(
                                List<FinanceRecordItem> financeRecordItems) {
                            if (financeRecordItems.size() > 0) {
                                // The last kept record becomes the anchor whose id loadNext sends
                                // as from; an empty first page leaves the loader's previous anchor
                                // and items as they were.
                                recordPage.setLastItems(financeRecordItems);
                                recordPage.setAnchor(financeRecordItems
                                        .get(financeRecordItems.size() - 1));
                            }

                            return Observable.from(financeRecordItems);
                        }
                    })
                    .doOnNext(new Action1<FinanceRecordItem>() {
                        @Override
                        public void call(FinanceRecordItem financeRecordItem) {
                            // Every record is tagged with the screen's trade type and the page
                            // type string before display.
                            financeRecordItem.setTradeType(tradeType);
                            financeRecordItem.setPageType("lastest");
                        }
                    })
                    .toList()
                    .doOnNext(new Action1<List<FinanceRecordItem>>() {
                        @Override
                        public void call(List<FinanceRecordItem> financeRecordItems) {
                            // Each successful first-page load, including each reload, also starts
                            // the three-step balance refresh.
                            scheduleBalanceRefresh(false);
                        }
                    });
        }

        @Override
        public Observable<List<FinanceRecordItem>> loadNext(FinanceRecordItem lastItem) {
            // The next page starts from the anchor's id, with the same size of five.
            Map<String, Object> financeParams = RequestParams.create()
                    .put("currency", currencyInfo.getCurrency())
                    .put("size", 5)
                    .put("direction", "next")
                    .put("from", lastItem.getId())
                    .getParams();
            return ApiRequestFactory.createPro(FinanceService.class)
                    .queryAllFinances(financeParams)
                    .compose(ApiRequestFactory.<List<FinanceRecordItem>>stringStatusTransformer())
                    .flatMap(new Func1<List<FinanceRecordItem>, Observable<FinanceRecordItem>>() {
                        @Override
                        public Observable<FinanceRecordItem> call(
                                List<FinanceRecordItem> financeRecordItems) {
                            return Observable.from(financeRecordItems);
                        }
                    })
                    // 过滤 pending-tiny-amount 状态
                    .filter(new Func1<FinanceRecordItem, Boolean>() {
                        @Override
                        public Boolean call(FinanceRecordItem item) {
                            return !item.getState().equals("pending-tiny-amount");
                        }
                    })
                    .toList()
                    .flatMap(new Func1<List<FinanceRecordItem>, Observable<FinanceRecordItem>>() {
                        @Override
                        public Observable<FinanceRecordItem> call(
                                List<FinanceRecordItem> financeRecordItems) {
                            if (financeRecordItems.size() > 0) {
                                recordPage.setLastItems(financeRecordItems);
                                recordPage.setAnchor(financeRecordItems
                                        .get(financeRecordItems.size() - 1));
                            } else {
                                // An empty next page clears the last items, while loadFirst leaves
                                // them as they were.
                                recordPage.setLastItems((List<FinanceRecordItem>) null);
                            }

                            return Observable.from(financeRecordItems);
                        }
                    })
                    .doOnNext(new Action1<FinanceRecordItem>() {
                        @Override
                        public void call(FinanceRecordItem financeRecordItem) {
                            financeRecordItem.setTradeType(tradeType);
                            financeRecordItem.setPageType("lastest");
                        }
                    }).toList();
        }

        @Override
        public Func1<? super FinanceRecordItem, ? extends Long> getDistinctKeySelector() {
            return new Func1<FinanceRecordItem, Long>() {
                @Override
                public Long call(FinanceRecordItem financeRecordItem) {
                    // The record id is the key the loader uses to tell records apart.
                    return financeRecordItem.getId();
                }
            };
        }
    };

    public void loadCloudCurrencySetting(String currency) {
        // The currency is lowercased with the default locale before the request; only the first
        // setting in a non-empty result is cached, and an empty or null result caches nothing.
        ApiRequestFactory.createMargin(CloudAuthService.class).getCurrencySetting(
                currency.toLowerCase())
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(
                        getView()))
                .subscribe(CallbackSubscriber.create(cloudCurrencySettings -> {
                    if (cloudCurrencySettings != null && !cloudCurrencySettings.isEmpty()) {
                        CloudServiceHelper.getInstance().cacheCurrencySetting(cloudCurrencySettings.get(0));
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Unlike BalancePresenter's handler, this one also closes the screen after opening login.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    /**
     * The view is also the PageLoader host passed in attach, so it receives the record pages.
     */
    public interface CurrencyDetailView extends PageLoader.PageHost {
        void showBalanceDetail(BalanceDetailInfo currencyInfo);
    }
}
