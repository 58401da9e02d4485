/*
 * Builds the margin account's per-currency balance list and its net total through a chain of
 * requests that starts when the page becomes visible after a delay. loadBalances first routes to
 * login if needed, then fetches currency configs, then symbol prices and currency rates, and only
 * then the account total. Any failure along the way shows the error layout and "--" as the total.
 * fillBalances merges the total's "trade" and "frozen" maps into one row per currency and sorts
 * the rows. It fills two lists created in attach: visibleBalances keeps every row, while the list
 * shared with the adapter and the view may drop all-zero rows. A token error opens the home tab.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.config2.TabKeys;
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

public class MarginBalancePresenter extends BaseFragmentPresenter<MarginBalancePresenter.MarginBalanceView> {

    /**
     * List handed to both the adapter and the view in attach. fillBalances only mutates it in
     * place and never reassigns it. After a fill it holds the sorted rows, minus all-zero ones
     * when hiding is on.
     */
    private List<BalanceDetailInfo> balances;
    /**
     * Every sorted row from the last fill, including all-zero ones; getBalances returns this list.
     */
    private List<BalanceDetailInfo> visibleBalances;
    private EasyAdapter<BalanceDetailInfo> adapter;

    /**
     * Currency-to-amount maps taken from the last total-asset result, replaced on each fill.
     */
    private Map<String, String> tradeBalances;
    private Map<String, String> frozenBalances;

    public interface MarginBalanceView extends HuobiView {

        void setBalanceList(List<BalanceDetailInfo> balances);

        boolean isBalanceVisible();

        boolean isHideZeroBalance();

        void setAdapter(EasyAdapter<BalanceDetailInfo> adapter);

        void showTotalBalance(String totalAsset);

        LoadingLayout getLoadingLayout();
    }

    @Override
    public void onDelayedVisible(boolean deplayed) {
        super.onVisible(deplayed);

        // The load chain runs only when the flag is true; a false flag does nothing beyond the
        // super call.
        if (deplayed) {
            loadBalances();
        }
    }

    public void loadBalances() {
        // When routeLogin returns true the chain stops here, and the loading layout is left as it
        // was.
        if (LoginNavigator.getInstance().routeLogin(getActivity(), null)) {
            return;
        }

        getView().getLoadingLayout().showLoading();

        // Currency configs load first; the sort in fillBalances later reads currency weights
        // through the same CurrencyConfigHelper.
        CurrencyConfigHelper.fetchCurrencies(false, ContextUtils.getLanguage())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        r -> loadCurrencyConfig(),
                        error -> {
                            getView().getLoadingLayout().showError();
                            getView().showTotalBalance("--");
                        },
                        e -> {
                            getView().getLoadingLayout().showError();
                            getView().showTotalBalance("--");
                        }
                ));
    }


    private void loadCurrencyConfig() {
        // Symbol prices are fetched before currency rates, and the total is loaded only after both
        // succeed.
        CurrencyPricing.getSymbolPrices()
                .flatMap(r -> CurrencyPricing.getCurrencyRates(true))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        r -> loadTotalAsset(),
                        error -> {
                            getView().getLoadingLayout().showError();
                            getView().showTotalBalance("--");
                        },
                        e -> {
                            getView().getLoadingLayout().showError();
                            getView().showTotalBalance("--");
                        }
                ));
    }

    public void loadTotalAsset() {
        AccountBalanceRepository.getInstance()
                .getBalanceTotal(TradeType.PRO, false, false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        result -> {
                            getView().getLoadingLayout().showContent();
                            // The hide-zero choice is read from the view at the moment the result
                            // arrives, not when loading started.
                            fillBalances(result.getDetailAsset(), getView().isHideZeroBalance());
                            getView().showTotalBalance(String.valueOf(result.getNetAsset()));
                        },
                        error -> {
                            getView().getLoadingLayout().showError();
                            getView().showTotalBalance("--");
                        }, e -> {
                            getView().getLoadingLayout().showError();
                            getView().showTotalBalance("--");
                        }));
    }

    /**
     * Both the "trade" and "frozen" entries must exist, since each map is iterated without a null
     * check. A currency in both maps gets its frozen amount truncated to the symbol precision as
     * its on-order value. A currency only in "frozen" keeps the raw frozen string and gets "0.0"
     * available. For example, trade {A: 1} with frozen {A: x, B: y} gives A (1, truncated x) and B
     * (0.0, y).
     */
    private void fillBalances(Map<String, Map<String, String>> accountsMap, boolean hideZeroBalances) {
        tradeBalances = accountsMap.get("trade");
        frozenBalances = accountsMap.get("frozen");

        Map<String, BalanceDetailInfo> mapBalances = new HashMap<>();
        for (Map.Entry<String, String> entry : tradeBalances.entrySet()) {
            BalanceDetailInfo balanceInfo = new BalanceDetailInfo();
            balanceInfo.setShow(true);
            balanceInfo.setCurrency(entry.getKey());
            balanceInfo.setAvailableAble(entry.getValue());
            balanceInfo.setOnOrders("0.0");
            mapBalances.put(entry.getKey(), balanceInfo);
        }

        for (Map.Entry<String, String> entry : frozenBalances.entrySet()) {
            if (mapBalances.containsKey(entry.getKey())) {
                mapBalances.get(entry.getKey()).setOnOrders(NumberUtils.truncate(entry.getValue(), PrecisionUtils.getSymbolPrecision(entry.getKey())));
                continue;
            }
            //添加冻结
            BalanceDetailInfo info = new BalanceDetailInfo();
            info.setShow(true);
            info.setCurrency(entry.getKey());
            info.setAvailableAble("0.0");
            info.setOnOrders(entry.getValue());
            mapBalances.put(entry.getKey(), info);
        }

        // The shared list is cleared and refilled rather than replaced, so the instance passed to
        // the adapter and view in attach is the one that changes.
        balances.clear();
        for (Map.Entry<String, BalanceDetailInfo> entry : mapBalances.entrySet()) {
            balances.add(mapBalances.get(entry.getKey()));
        }

        //可用大于0的排在前面，同组内按币种权重降序
        Collections.sort(balances, new Comparator() {
            public int compare(Object o1, Object o2) {
                BalanceDetailInfo s1 = (BalanceDetailInfo) o1;
                BalanceDetailInfo s2 = (BalanceDetailInfo) o2;
                return compareDetails(s1, s2);
            }

            // Each variable ending in 1 is read from the second argument and each ending in 2 from
            // the first, which reverses every comparison into descending order. For example, a
            // first row with 0 available and a second with 5 give available1 = 5 and available2 =
            // 0. The result is 1, so the first row sorts after the second.
            public int compareDetails(BalanceDetailInfo balanceInfo1, BalanceDetailInfo balanceInfo2) {

                Integer weight1 = 0;
                Integer weight2 = 0;

                Double available1 = 0d;
                Double available2 = 0d;
                try {
                    weight1 = Integer.valueOf(CurrencyConfigHelper.getWeight(balanceInfo2.getCurrency()));
                    weight2 = Integer.valueOf(CurrencyConfigHelper.getWeight(balanceInfo1.getCurrency()));

                    available1 = Double.valueOf(balanceInfo2.getAvailableAble());
                    available2 = Double.valueOf(balanceInfo1.getAvailableAble());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (Double.compare(available1, 0D) > 0) {
                    if (Double.compare(available2, 0D) > 0) {
                        return weight1.compareTo(weight2);
                    } else {
                        return available1.compareTo(available2);
                    }

                } else {
                    if (Double.compare(available2, 0D) > 0) {
                        return available1.compareTo(available2);
                    } else {
                        return weight1.compareTo(weight2);
                    }
                }
            }
        });

        if (balances != null && balances.size() > 0) {
            for (BalanceDetailInfo detailInfo : balances) {
                // Every row's show flag follows the view's current balance visibility.
                detailInfo.setShow(getView().isBalanceVisible());
            }
        }
        // visibleBalances receives the full sorted list before any zero filtering.
        visibleBalances.clear();
        visibleBalances.addAll(balances);

        if (hideZeroBalances) {
            balances.clear();
            for (BalanceDetailInfo bf : visibleBalances) {
                BigDecimal available = new BigDecimal(bf.getAvailableAble());
                BigDecimal onOrder = new BigDecimal(bf.getOnOrders());

                // compareTo ignores scale, so "0.0" counts as zero here, whereas equals against
                // BigDecimal.ZERO would not.
                boolean isAvailableZero = available.compareTo(BigDecimal.ZERO) == 0;
                boolean isOrderZero = onOrder.compareTo(BigDecimal.ZERO) == 0;

                if (!(isAvailableZero && isOrderZero)) {
                    balances.add(bf);
                }
            }
        }

        // One notify covers both the plain refill and the filtered case, since both changed the
        // shared list.
        adapter.notifyDataSetChanged();
        getView().dismissLoading();
    }

    /**
     * Returns the unfiltered list, so rows hidden from the adapter for being zero are still
     * included.
     */
    public List<BalanceDetailInfo> getBalances() {
        return getVisibleBalances();
    }

    public List<BalanceDetailInfo> getVisibleBalances() {
        return visibleBalances;
    }

    @Override
    public void attach(BaseCoreActivity activity, MarginBalanceView view) {
        super.attach(activity, view);

        EventBus.getDefault().register(this);

        // Both lists must exist before any fill, and the adapter is given balances itself.
        balances = new ArrayList<>();
        visibleBalances = new ArrayList<>();

        adapter = new EasyAdapter<BalanceDetailInfo>(balances);
        getView().setAdapter(adapter);

        getView().setBalanceList(balances);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Starts the home tab by its action key without finishing the current activity.
        Intent intent = new Intent(TabKeys.homeKey);
        getActivity().startActivity(intent);
    }
}
