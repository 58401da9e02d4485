/*
 * Shows one ETF coin's balance together with its latest purchase and redemption records, five per
 * page, starting from the BalanceDetailInfo passed in the intent. Every first-page load also calls
 * scheduleRefresh, which re-fetches the balance three times, one second apart. Each refresh
 * rebuilds a BalanceDetailInfo from the account balance and the currency config, including status
 * bits, and pushes it to the view. The active flag is true from attach until the first onStop, so
 * onStart refreshes the balance only when the screen returns after being stopped. EventBus
 * registration spans attach to onDestroy, and a token error leads to the account screen.
 */
package com.renbetec.etf.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.etf.api.EtfApi;
import com.renbetec.etf.entity.EtfPurchaseRedemption;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.page.PageLoader;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

public class EtfCurrencyPresenter extends ActivityPresenter<EtfCurrencyPresenter.EtfCurrencyView> {

    /**
     * Set in attach and cleared in onStop. onStart refreshes the balance only while this is false,
     * because on the first start attach has just shown the intent's balance.
     */
    private boolean active;
    /**
     * Starts as the intent's value and is replaced by each refresh result. The page loads and
     * refreshBalance read it without a null check, so it must be set before they run.
     */
    private BalanceDetailInfo balanceInfo;
    private TradeType tradeType;
    private PageLoader<EtfPurchaseRedemption> recordPage;
    private int pageOffset;
    /**
     * Kept so that a new scheduleRefresh call, or onDestroy, cancels the timer still pending from
     * the last call.
     */
    private Subscription refreshSubscription;

    private PageLoader.DataSource<EtfPurchaseRedemption> pageCallback = new PageLoader.DataSource<EtfPurchaseRedemption>() {
        @Override
        public Observable<List<EtfPurchaseRedemption>> loadFirst() {
            pageOffset = 0;
            return EtfApi.fetchPurchaseRedemptions(RequestParams.create()
                    .put("etf_name", balanceInfo.getCurrency())
                    .put("offset", pageOffset)
                    .put("limit", 5)
                    .getParams()).doOnNext(list -> {
                // Here the offset advances by the number of records received: after the first
                // page of 5, the next request sends offset 5.
                pageOffset += list.size();
                // Every first-page load, from onStart or reloadPage, restarts the three-step
                // balance refresh cycle and allows cached data.
                scheduleRefresh(false);
            });
        }

        @Override
        public Observable<List<EtfPurchaseRedemption>> loadNext(EtfPurchaseRedemption etfPurchaseRedemption) {
            return EtfApi.fetchPurchaseRedemptions(RequestParams.create()
                    .put("etf_name", balanceInfo.getCurrency())
                    .put("offset", pageOffset)
                    .put("limit", 5)
                    .getParams()).doOnNext(list -> {
                // Adding the batch size moves the offset from 5 to 10 after a second full page of
                // 5.
                pageOffset += list.size();
            });
        }

        @Override
        public Func1<? super EtfPurchaseRedemption, ? extends Long> getDistinctKeySelector() {
            return EtfPurchaseRedemption::getId;
        }
    };

    public interface EtfCurrencyView extends PageLoader.PageHost {
        void showBalanceInfo(BalanceDetailInfo info);
    }

    @Override
    public void attach(BaseCoreActivity activity, EtfCurrencyView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // A missing extra leaves balanceInfo null, and then the view is not given a balance
            // below.
            balanceInfo = (BalanceDetailInfo) intent.getSerializableExtra("currency_detail_info");
        }

        if (balanceInfo != null) {
            tradeType = balanceInfo.getTradeType();
            // The intent's balance is shown at once, before any network refresh replaces it.
            getView().showBalanceInfo(balanceInfo);
        }

        // Pull-to-refresh is off and the page size of 5 matches the "limit" of 5 sent in both
        // loads, so the two must change together.
        recordPage = new PageLoader.Builder<EtfPurchaseRedemption>()
                .setEnableRefresh(false)
                .setLoadMoreWhenNotFull(false)
                .setPageSize(5)
                .setHost(view)
                .setDataSource(pageCallback)
                .build();

        EventBus.getDefault().register(this);
        active = true;
    }

    /**
     * Returns true only on an exact, case-sensitive match between the data's currency and one of
     * the symbol names for its trade type. For example, "ETH" against ["BTC", "ETH"] gives true.
     * Null data, or a null or empty name list, gives false, and a null currency is compared as "".
     */
    public boolean containsCurrency(BalanceDetailInfo data) {
        if (data == null) {
            return false;
        }
        boolean valueRet = false;
        List<String> names = SymbolHelper.getSortedSymbolNames(data.getTradeType());
        String currencyName = data.getCurrency() == null ? "" : data.getCurrency();
        if (names != null && !names.isEmpty()) {
            Iterator<String> iterator = names.iterator();
            while (iterator.hasNext()) {
                if (currencyName.equals(iterator.next())) {
                    return true;
                }
            }
        }
        return valueRet;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The records reload on every start, and through loadFirst this also restarts the balance
        // refresh timer.
        recordPage.reload();
        if (!active) {
            refreshBalance(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Fetches the account balance for the current trade type, with ignoreCache passed straight to
     * the repository. The map then builds a fresh BalanceDetailInfo that copies currency, show
     * flag and trade type from the current one and adds the available and frozen amounts. The
     * result is delivered through the transformer to onNext.
     */
    public void refreshBalance(boolean ignoreCache) {
        AccountBalanceRepository.getInstance().getBalance(balanceInfo.getTradeType(), ignoreCache)
                .map(data -> {
                    // Despite its name, coinType holds the available-balance string for this
                    // currency.
                    String coinType = data.getAvailableBalance(balanceInfo.getCurrency());
                    String frozen = data.getBalance(balanceInfo.getCurrency(), "frozen");

                    BalanceDetailInfo newBalanceInfo = new BalanceDetailInfo();
                    newBalanceInfo.setAvailableAble(coinType);
                    newBalanceInfo.setOnOrders(frozen);
                    newBalanceInfo.setCurrency(balanceInfo.getCurrency());
                    newBalanceInfo.setShow(balanceInfo.isShow());
                    newBalanceInfo.setTradeType(balanceInfo.getTradeType());

                    // Looks up the config bean whose name equals the currency exactly. Null
                    // entries are skipped, and the first match wins.
                    List<CurrencyBean> list = CurrencyConfigHelper.getCurrencies(newBalanceInfo.getTradeType());
                    CurrencyBean coin = null;
                    if (list != null && list.isEmpty() == false) {
                        Iterator<CurrencyBean> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            CurrencyBean bean = iterator.next();
                            if (bean == null || bean.getName().equals(newBalanceInfo.getCurrency()) == false) continue;
                            coin = bean;
                            break;
                        }
                    }

                    // status bit flags: 1 invisible, 2 no deposit, 4 no withdraw, 8 country disabled, 16 white-listed
                    int status = 0;
                    if (coin != null) {
                        if (coin.isWhiteEnabled()) {
                            // Worked example: a whitelisted coin that is visible, with deposits
                            // off and withdrawals on, ends with 0x10 | 2 = 18.
                            status |= 0x10;
                        }
                        if (coin.isCountryDisabled()) {
                            status |= 8;
                        }
                        if (!coin.isVisible()) {
                            status |= 1;
                        }
                        if (!coin.isDepositEnabled()) {
                            status |= 2;
                        }
                        if (!coin.isWithdrawEnabled()) {
                            status |= 4;
                        }
                    } else {
                        // A currency missing from the config gets status 1 alone, and its three
                        // description fields stay unset.
                        status = 1;
                    }
                    newBalanceInfo.setStatus(status);

                    if (coin != null) {
                        newBalanceInfo.setDescCanNotDeposit(coin.getSuspendDepositDesc());
                        newBalanceInfo.setDescCanNotWithDraw(coin.getSuspendWithdrawDesc());
                        newBalanceInfo.setDescInvisible(coin.getSuspendVisibleDesc());
                    }
                    return newBalanceInfo;
                })
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<BalanceDetailInfo>() {
                    @Override
                    public void onNext(final BalanceDetailInfo data) {
                        super.onNext(data);
                        // Replacing balanceInfo means later page loads and refreshes read this
                        // newest copy.
                        balanceInfo = data;
                        getView().showBalanceInfo(balanceInfo);
                    }
                });
    }

    /**
     * Cancels any earlier cycle first, so overlapping calls never stack timers.
     * timer(1s).repeat(3) emits three times in all, each about a second after the previous one
     * completes, so refreshBalance runs at roughly 1s, 2s and 3s. The timer's callbacks do not
     * pass through the transformer used in refreshBalance.
     */
    public void scheduleRefresh(boolean ignoreCache) {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        refreshSubscription = Observable.timer(1, TimeUnit.SECONDS)
                .repeat(3)
                .subscribe(aLong -> {
                            refreshBalance(ignoreCache);
                        }
                );
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling here stops a pending tick from calling refreshBalance after the presenter is
        // destroyed.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Besides reloading the records, this restarts the balance refresh cycle, because the reload
     * goes through loadFirst.
     */
    public void reloadPage() {
        recordPage.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // A token error opens whatever answers the accountKey action and closes this screen.
        Intent intent = new Intent(TabKeys.accountKey);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
