/*
 * Submits transfer-in and transfer-out requests for one trading pair and shows an amount for each
 * of the pair's base and quote currencies. attach reads the pair from the launching intent and
 * starts a refresh. The refresh zips two margin balance queries, each filling one of two shared
 * maps, and then the view renders both maps. A successful transfer triggers a refresh that keeps
 * load errors hidden. While attached, the presenter listens on the default EventBus for token
 * errors.
 */
package com.renbetec.finance.presenter;

import android.support.annotation.Keep;

import com.renbetec.R;
import com.renbetec.account.entity.SubaccountQueryData;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class TransferPresenter extends ActivityPresenter<TransferPresenter.TransferView> {

    /**
     * Read from the SYMBOL, BASE_CURRENCY and QUOTE_CURRENCY intent extras in attach. Both loaders
     * use them as filters and map keys, so attach must run before any refresh.
     */
    private String symbol;
    private String baseCurrency;
    private String quoteCurrency;

    /**
     * Keyed by base and quote currency. loadPrices fills it with net-of-credit margin amounts, and
     * it goes to showBalances as the first map.
     */
    private Map<String, String> prices = new HashMap<>();

    /**
     * Keyed the same way and filled by loadBalances. Entries are overwritten but never cleared, so
     * a currency missing from a later non-empty response keeps its earlier value.
     */
    private Map<String, String> balances = new HashMap<>();


    public void transferIn(String symbol, String currency, String amount) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol); // 币对
        params.put("currency", currency);    // 币种
        params.put("amount", amount);  //转账金额
        // On success, refresh(false) reloads both maps and does not show a load error if that
        // reload fails.
        ApiRequestFactory.createPro(FinanceService.class)
                .transferIn(params)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), o -> {
                            ToastUtils.showSystemShort(R.string.transfer_successfully);
                            refresh(false);
                        }
                ));
    }

    /**
     * Mirror of transferIn using FinanceService.transferOut, with the same params and the same
     * silent reload on success.
     */
    public void transferOut(String symbol, String currency, String amount) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol); // 币对
        params.put("currency", currency);    // 币种
        params.put("amount", amount);  //转账金额
        ApiRequestFactory.createPro(FinanceService.class)
                .transferOut(params)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), o -> {
                            ToastUtils.showSystemShort(R.string.transfer_successfully);
                            refresh(false);
                        }
                ));

    }


    @Override
    public void attach(BaseCoreActivity activity, TransferView transferView) {
        // super.attach runs first so that getActivity and getView work in the steps below. The
        // register call here is undone in onDestroy.
        super.attach(activity, transferView);
        EventBus.getDefault().register(this);
        symbol = getActivity().getIntent().getStringExtra("SYMBOL");
        baseCurrency = getActivity().getIntent().getStringExtra("BASE_CURRENCY");
        quoteCurrency = getActivity().getIntent().getStringExtra("QUOTE_CURRENCY");

        getView().showCurrencies(baseCurrency, quoteCurrency);

        // The first load passes true, so a failure here shows the load error state.
        refresh(true);

    }

    /**
     * The map step runs only when the Observable is subscribed, as refresh does through zip. It
     * always emits true after storing both currencies.
     */
    public Observable<Boolean> loadPrices() {
        return AccountBalanceRepository.getInstance()
                .getTradeBalancesNetOfCredit(TradeType.MARGIN, false, symbol)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .map(netOfCredit -> {
                    prices.put(baseCurrency, formatAmount(netOfCredit.get(baseCurrency), baseCurrency));
                    prices.put(quoteCurrency, formatAmount(netOfCredit.get(quoteCurrency), quoteCurrency));
                    return true;
                });
    }

    /**
     * If the repository returns an empty list, it stores zero for both currencies and emits false.
     * Otherwise it scans only the first entry's sub-list, keeps the amounts whose type is
     * transfer-out-available and whose currency is base or quote, and emits true. Example: with
     * base btc and entries (btc, trade) and (btc, transfer-out-available), only the second entry's
     * balance is stored.
     */
    private Observable<Boolean> loadBalances() {

        return AccountBalanceRepository.getInstance()
                .getMarginBalances(TradeType.MARGIN, false, true, symbol)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .map(balanceList -> {
                    if (balanceList.size() == 0) {
                        balances.put(baseCurrency, formatAmount("0", baseCurrency));
                        balances.put(quoteCurrency, formatAmount("0", quoteCurrency));
                        return false;
                    } else {
                        List<SubaccountQueryData> list = balanceList.get(0).getList();

                        for (SubaccountQueryData data : list) {
                            if ("transfer-out-available".equals(data.getType()) && baseCurrency.equals(data.getCurrency())) {
                                balances.put(baseCurrency, formatAmount(data.getBalance(), baseCurrency));
                            }

                            if ("transfer-out-available".equals(data.getType()) && quoteCurrency.equals(data.getCurrency())) {
                                balances.put(quoteCurrency, formatAmount(data.getBalance(), quoteCurrency));
                            }

                        }

                        return true;
                    }

                });

    }

    /**
     * zip waits for one value from each loader and then emits once; the combiner discards both
     * flags. isErrorShown only decides whether a failure reaches showLoadError. The stack trace is
     * printed either way.
     */
    public void refresh(final boolean isErrorShown) {
        Observable
                .zip(loadBalances(), loadPrices(), (balances, prices) -> null)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        Boolean hasBalances = (Boolean) o;
                        super.onNext(hasBalances);
                        getView().showBalances(prices, balances);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                        e.printStackTrace();
                        if (isErrorShown) {
                            getView().showLoadError();
                        }
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        super.handleError(throwable);
                        throwable.printStackTrace();
                        if (isErrorShown) {
                            getView().showLoadError();
                        }
                    }
                });
    }

    /**
     * Cuts the amount to the digit count that PrecisionUtils gives for margin trading in this
     * currency. Every amount stored in either map passes through here.
     */
    private String formatAmount(String amount, String currency) {
        return NumberUtils.truncate(amount, PrecisionUtils.getPrecisionForType(TradeType.MARGIN, currency));
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * attach calls showCurrencies once. showBalances runs after each successful refresh, and
     * showLoadError runs only when a refresh started with true fails.
     */
    public interface TransferView extends HuobiView {
        void showBalances(Map<String, String> pricesOfSymbols, Map<String, String> balances);

        void showCurrencies(String baseCurrency, String quoteCurrency);

        void showLoadError();

    }

    /**
     * Delivered on the main thread. It opens login with a null second argument and finishes this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Balances the register call in attach. Without it, the default EventBus would keep a
        // reference to this presenter.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
