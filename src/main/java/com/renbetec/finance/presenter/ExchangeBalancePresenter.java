/*
 * Presenter for the exchange balance tab. It loads the currency config, then symbol prices and
 * currency rates, then the account's balance total, and fills a per-currency balance list plus a
 * total asset text. Each stage starts the next only on success; any failure shows the loading
 * layout's error state and sets the total to "--". refreshBalances merges the trade and frozen
 * maps into one row per currency, sorts the rows and keeps them all in allBalances, with a
 * filtered set in displayedBalances depending on the hide-zero flag. displayedBalances is the same
 * list object given to the adapter and the view in attach, so it is changed in place and the
 * adapter is notified.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeBalancePresenter extends BaseFragmentPresenter<ExchangeBalancePresenter.ExchangeBalanceView> {

    private EasyAdapter<BalanceDetailInfo> adapter;
    private List<BalanceDetailInfo> displayedBalances;
    /**
     * Full sorted row list, including zero rows; getBalances and getAllBalances both return this
     * live list.
     */
    private List<BalanceDetailInfo> allBalances;
    /**
     * Last trade and frozen maps from the balance total, keyed by currency.
     */
    private Map<String, String> tradeBalances;
    private Map<String, String> frozenBalances;

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onVisible(visible);
        if (visible)
            loadBalances();
    }

    public void loadBalances() {
        // When routeLogin returns true, nothing is loaded and the loading state is not shown.
        if (LoginNavigator.getInstance().routeLogin(getActivity(), null)) {
            return;
        }

        getView().getLoadingLayout().showLoading();
        CurrencyConfigHelper.fetchCurrencies(false, ContextUtils.getLanguage())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> loadCurrencyConfig(), error -> {
                    getView().getLoadingLayout().showError();
                    getView().setTotalAsset("--");
                }, error -> {
                    getView().getLoadingLayout().showError();
                    getView().setTotalAsset("--");
                }));
    }

    private void loadCurrencyConfig() {
        // Rates are requested only after symbol prices arrive, passing true. The prices map itself
        // is not used here.
        CurrencyPricing.getSymbolPrices().flatMap(map -> CurrencyPricing.getCurrencyRates(true))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> loadBalanceTotal(), error -> {
                    getView().getLoadingLayout().showError();
                    getView().setTotalAsset("--");
                }, error -> {
                    getView().getLoadingLayout().showError();
                    getView().setTotalAsset("--");
                }));
    }

    public void loadBalanceTotal() {

        AccountBalanceRepository.getInstance().getBalanceTotal(TradeType.PRO, false, false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(total -> {
                    getView().getLoadingLayout().showContent();
                    // isHideZeroBalance is read at the moment the total arrives, not when loading
                    // started.
                    refreshBalances(total.getDetailAsset(), getView().isHideZeroBalance());
                    getView().setTotalAsset(String.valueOf(total.getNetAsset()));
                },
                error -> {
                    getView().getLoadingLayout().showError();
                    getView().setTotalAsset("--");
                },
                error -> {
                    getView().getLoadingLayout().showError();
                    getView().setTotalAsset("--");
                }));
    }

    private void refreshBalances(Map<String, Map<String, String>> detailAsset, boolean hideZero) {
        tradeBalances = detailAsset.get("trade");
        frozenBalances = detailAsset.get("frozen");

        // Example: trade {btc: 1.5} and frozen {btc: 0.123456789, eth: 2} give btc with 1.5
        // available and its frozen amount truncated to btc's symbol precision as on orders. They
        // also give eth with 0.0 available and 2 on orders, left untruncated.
        HashMap<String, BalanceDetailInfo> balanceAll = new HashMap<>();
        for (Map.Entry<String, String> entry : tradeBalances.entrySet()) {
            BalanceDetailInfo balanceDetailInfo = new BalanceDetailInfo();
            balanceDetailInfo.setShow(true);
            balanceDetailInfo.setCurrency(entry.getKey());
            balanceDetailInfo.setAvailableAble(entry.getValue());
            balanceDetailInfo.setOnOrders("0.0");
            balanceAll.put(entry.getKey(), balanceDetailInfo);
        }

        for (Map.Entry<String, String> entry : frozenBalances.entrySet()) {
            if (balanceAll.containsKey(entry.getKey())) {
                BalanceDetailInfo balanceDetailInfo = balanceAll.get(entry.getKey());
                String onOrder = NumberUtils.truncate(entry.getValue(), PrecisionUtils.getSymbolPrecision(entry.getKey()));
                balanceDetailInfo.setOnOrders(onOrder);
            } else {
                BalanceDetailInfo balanceDetailInfo = new BalanceDetailInfo();
                balanceDetailInfo.setShow(true);
                balanceDetailInfo.setCurrency(entry.getKey());
                balanceDetailInfo.setAvailableAble("0.0");
                balanceDetailInfo.setOnOrders(entry.getValue());
                balanceAll.put(entry.getKey(), balanceDetailInfo);
            }
        }

        // Rows come out of the HashMap in no set order, so the sort below fixes the order.
        displayedBalances.clear();
        for (Map.Entry<String, BalanceDetailInfo> entry : balanceAll.entrySet()) {
            displayedBalances.add(balanceAll.get(entry.getKey()));
        }

        // Orders by available amount and currency weight, with the operands taken in reverse
        Collections.sort(displayedBalances, new Comparator<BalanceDetailInfo>() {
            @Override
            public int compare(BalanceDetailInfo lhs, BalanceDetailInfo rhs) {
                Double availableAbleLeft = 0.0;
                Double availableAbleRight = 0.0;

                Integer currencyLeft = 0;
                Integer currencyRight = 0;

                // If a parse throws NumberFormatException, the values not yet parsed stay 0, so
                // that row is treated as having zero weight or zero available.
                try {
                    currencyLeft = Integer.valueOf(CurrencyConfigHelper.getWeight(rhs.getCurrency()));
                    currencyRight = Integer.valueOf(CurrencyConfigHelper.getWeight(lhs.getCurrency()));
                    availableAbleLeft = Double.valueOf(rhs.getAvailableAble());
                    availableAbleRight = Double.valueOf(lhs.getAvailableAble());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Rows with a positive available amount sort before the others, and within the
                // same group a larger weight sorts first. Example: lhs has 0 available and weight
                // 5, rhs has 2 available; left is 2.0 and right is 0.0, so compareTo gives 1 and
                // lhs goes after rhs.
                if (Double.compare(availableAbleLeft, 0) > 0) {
                    if (Double.compare(availableAbleRight, 0) > 0) {
                        return currencyLeft.compareTo(currencyRight);
                    } else {
                        return availableAbleLeft.compareTo(availableAbleRight);
                    }
                } else {
                    if (Double.compare(availableAbleRight, 0) > 0) {
                        return availableAbleLeft.compareTo(availableAbleRight);
                    } else {
                        return currencyLeft.compareTo(currencyRight);
                    }
                }
            }
        });


        if (displayedBalances != null && displayedBalances.size() > 0) {
            for (BalanceDetailInfo item : displayedBalances) {
                // Every row's show flag follows the view's current show-all state.
                item.setShow(getView().isShowAll());
            }
        }
        // allBalances keeps every row, zero rows included, in sorted order.
        allBalances.clear();
        allBalances.addAll(displayedBalances);

        // When hideZero is false, rows whose available and on-order amounts are both zero are
        // dropped from the displayed list; when it is true, every row stays.
        if (!hideZero) {
            displayedBalances.clear();
            for (BalanceDetailInfo item : allBalances) {
                BigDecimal available = new BigDecimal(item.getAvailableAble());
                BigDecimal orders = new BigDecimal(item.getOnOrders());
                // compareTo is used instead of equals, so "0.0" and "0" both count as zero despite
                // their different scales.
                boolean available0 = available.compareTo(new BigDecimal(0)) == 0;
                boolean orders0 = orders.compareTo(new BigDecimal(0)) == 0;
                if (!(available0 && orders0)) {
                    displayedBalances.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
        getView().dismissLoading();
    }

    public List<BalanceDetailInfo> getBalances() {
        return getAllBalances();
    }

    public List<BalanceDetailInfo> getAllBalances() {
        return allBalances;
    }

    @Override
    public void attach(BaseCoreActivity activity, ExchangeBalanceView view) {
        super.attach(activity, view);

        EventBus.getDefault().register(this);

        // The lists are created before the adapter and view receive them; refreshBalances relies
        // on these same instances existing and being reused.
        displayedBalances = new ArrayList<>();
        allBalances = new ArrayList<>();
        adapter = new EasyAdapter<>(displayedBalances);
        getView().setAdapter(adapter);
        getView().setBalances(displayedBalances);
    }

    @Override
    public void onDestroyView() {
        // Balances the register in attach, so token events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        // Opens the home tab through an intent action; the current activity is left running.
        getActivity().startActivity(new Intent(TabKeys.homeKey));
    }

    /**
     * Contract the screen implements: the loading layout, the adapter and list holders, the total
     * text, and the show-all and hide-zero flags read during refresh.
     */
    public interface ExchangeBalanceView extends HuobiView {

        LoadingLayout getLoadingLayout();

        void setAdapter(EasyAdapter<BalanceDetailInfo> adapter);

        void setTotalAsset(String total);

        void setBalances(List<BalanceDetailInfo> balances);

        boolean isShowAll();

        boolean isHideZeroBalance();
    }
}
