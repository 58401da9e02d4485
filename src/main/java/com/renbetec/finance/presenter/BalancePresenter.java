package com.renbetec.finance.presenter;

import android.support.annotation.Keep;

import com.renbetec.account.entity.BalanceDataTotal;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.bean.CurrencyRateBean;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.CallbackSubscriber;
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

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Loads in three chained stages: currencies, then prices and rates, then totals. A failure at any
 * stage shows the error layout and "--" as net asset.
 */
public class BalancePresenter extends BaseFragmentPresenter<BalancePresenter.BalanceView> {
    private Map<String, String> tradeBalances;
    private Map<String, String> frozenBalances;

    private List<BalanceDetailInfo> displayList;
    private EasyAdapter<BalanceDetailInfo> adapter;
    private List<BalanceDetailInfo> allBalances;

    public interface BalanceView extends HuobiView {
        void setAdapter(EasyAdapter<BalanceDetailInfo> adapter);

        void setNetAsset(String netAsset);

        LoadingLayout getLoadingLayout();

        boolean isHideZeroBalance();

        boolean isShowZeroBalance();

        void setBalances(List<BalanceDetailInfo> balances);
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onVisible(visible);

        if (visible) {
            loadBalances();
        }
    }

    public void loadBalances() {
        // Nothing loads, and the loading layout is untouched, when routeLogin returns true.
        if (LoginNavigator.getInstance().routeLogin(getActivity(), null)) {
            return;
        }

        getView().getLoadingLayout().showLoading();

        CurrencyConfigHelper.fetchCurrencies(false, ContextUtils.getLanguage())
                .compose(RxTransformers.<List<CurrencyBean>>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        new Action1<List<CurrencyBean>>() {
                            @Override
                            public void call(List<CurrencyBean> currencyBeen) {
                                loadBalanceDetails();
                            }
                        },
                        throwable -> {
                            getView().getLoadingLayout().showError();
                            getView().setNetAsset("--");
                        },
                        exception -> {
                            getView().getLoadingLayout().showError();
                            getView().setNetAsset("--");
                        }));
    }

    private void loadBalanceDetails() {
        // Both maps are fetched only so they are loaded before totals; their values are not read
        // here.
        CurrencyPricing.getSymbolPrices()
                .flatMap(new Func1<Map<String, SymbolPrice>, Observable<List<CurrencyRateBean>>>() {
                    @Override
                    public Observable<List<CurrencyRateBean>> call(Map<String, SymbolPrice> currencyPriceMap) {
                        return CurrencyPricing.getCurrencyRates(true);
                    }
                })
                .compose(RxTransformers.<List<CurrencyRateBean>>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        new Action1<List<CurrencyRateBean>>() {
                            @Override
                            public void call(List<CurrencyRateBean> rates) {
                                loadTotalAssets();
                            }
                        },
                        throwable -> {
                            getView().getLoadingLayout().showError();
                            getView().setNetAsset("--");
                        },
                        exception -> {
                            getView().getLoadingLayout().showError();
                            getView().setNetAsset("--");
                        }));
    }


    public void loadTotalAssets() {
        AccountBalanceRepository.getInstance().getBalanceTotal(TradeType.PRO, false, false)
                .compose(RxTransformers.<BalanceDataTotal>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        new Action1<BalanceDataTotal>() {
                            @Override
                            public void call(BalanceDataTotal balanceDataTotal) {
                                getView().getLoadingLayout().showContent();

                                updateBalances(balanceDataTotal.getDetailAsset(),
                                        getView().isHideZeroBalance());

                                getView().setNetAsset(String.valueOf(balanceDataTotal.getNetAsset()));
                            }
                        },
                        throwable -> {
                            getView().getLoadingLayout().showError();
                            getView().setNetAsset("--");
                        },
                        exception -> {
                            getView().getLoadingLayout().showError();

                            getView().setNetAsset("--");
                        }));
    }

    /**
     * Merges the "trade" and "frozen" maps into one row per currency. Both keys are dereferenced,
     * so balanceMap must contain them.
     */
    private void updateBalances(Map<String, Map<String, String>> balanceMap,
            boolean hideZeroBalance) {
        // Cache balance map
        tradeBalances = balanceMap.get("trade");
        frozenBalances = balanceMap.get("frozen");

        // Merge trade and frozen balances per currency
        Map<String, BalanceDetailInfo> allBalanceMap = new HashMap<>();
        for (Map.Entry<String, String> entry : tradeBalances.entrySet()) {
            BalanceDetailInfo info = new BalanceDetailInfo();
            info.setShow(true);
            info.setTradeType(TradeType.PRO);
            info.setCurrency(entry.getKey());
            info.setAvailableAble(entry.getValue());
            // A placeholder keeps the BigDecimal parse below from seeing null for currencies that
            // have only a trade balance.
            info.setOnOrders("0.0");

            allBalanceMap.put(entry.getKey(), info);
        }

        for (Map.Entry<String, String> entry : frozenBalances.entrySet()) {
            if (allBalanceMap.containsKey(entry.getKey())) {
                // Frozen amounts are truncated only when the currency also has a trade entry;
                // frozen-only currencies keep the raw string.
                allBalanceMap.get(entry.getKey()).setOnOrders(
                        NumberUtils.truncate(entry.getValue(),
                                PrecisionUtils.getDefaultPricePrecision()));
            } else {
                BalanceDetailInfo info = new BalanceDetailInfo();
                info.setShow(true);
                info.setTradeType(TradeType.PRO);
                info.setCurrency(entry.getKey());
                info.setAvailableAble("0.0");
                info.setOnOrders(entry.getValue());

                allBalanceMap.put(entry.getKey(), info);
            }
        }

        // displayList is the list the adapter and view hold, so it is refilled in place, never
        // replaced.
        displayList.clear();
        for (Map.Entry<String, BalanceDetailInfo> entry : allBalanceMap.entrySet()) {
            // the row's value column: the estimate the coin's detail screen shows
            BalanceDetailInfo info = entry.getValue();
            info.setEstimateAmount(CurrencyPricing.formatEstimatedAmount(new BigDecimal(info.getAvailableAble())
                    .add(new BigDecimal(info.getOnOrders())).toPlainString(), info.getCurrency(), TradeType.PRO));
            displayList.add(allBalanceMap.get(entry.getKey()));
        }
        // Descending order, because o2 is read into the "1" variables. When both available values
        // are positive or neither is, rows sort by weight. When only one is positive, it comes
        // first. Example: A (value 5, weight 1) and B (value 0, weight 9) gives A before B.
        Collections.sort(displayList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return this.compareByValue((BalanceDetailInfo) o1, (BalanceDetailInfo) o2);
            }

            public int compareByValue(BalanceDetailInfo o1, BalanceDetailInfo o2) {
                Integer weight1 = 0;
                Integer weight2 = 0;
                Double value1 = 0D;
                Double value2 = 0D;
                // A parse failure stops at that field, leaving it and every later field at 0.
                try {
                    weight1 = Integer.valueOf(CurrencyConfigHelper.getWeight(o2.getCurrency()));
                    weight2 = Integer.valueOf(CurrencyConfigHelper.getWeight(o1.getCurrency()));

                    value1 = Double.valueOf(o2.getAvailableAble());
                    value2 = Double.valueOf(o1.getAvailableAble());
                } catch (NumberFormatException e) {
                    // Log it and continue
                    e.printStackTrace();
                }

                if (Double.compare(value1, 0D) > 0) {
                    if (Double.compare(value2, 0D) > 0) {
                        return weight1.compareTo(weight2);
                    } else {
                        return value1.compareTo(value2);
                    }
                } else {
                    if (Double.compare(value2, 0D) > 0) {
                        return value1.compareTo(value2);
                    } else {
                        return weight1.compareTo(weight2);
                    }
                }
            }
        });

        // Every row's show flag is overwritten with isShowZeroBalance(), replacing the true set
        // during the merge.
        if (displayList != null && displayList.size() > 0) {
            for (BalanceDetailInfo info : displayList) {
                info.setShow(getView().isShowZeroBalance());
            }
        }

        // allBalances always keeps the full sorted list, whatever filtering follows; getBalances
        // returns it.
        allBalances.clear();
        allBalances.addAll(displayList);

        // Rows whose available and on-orders amounts are both zero are dropped. compareTo treats
        // "0.0" and "0" alike, and a non-numeric string throws NumberFormatException.
        if (!hideZeroBalance) {
            displayList.clear();
            for (BalanceDetailInfo info : allBalances) {
                BigDecimal availableAble = new BigDecimal(info.getAvailableAble());
                BigDecimal onOrders = new BigDecimal(info.getOnOrders());

                boolean isSpotZeroBalance = availableAble.compareTo(BigDecimal.ZERO) == 0 &&
                        onOrders.compareTo(BigDecimal.ZERO) == 0;

                if (!isSpotZeroBalance) {
                    displayList.add(info);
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
    public void attach(BaseCoreActivity activity, BalanceView view) {
        super.attach(activity, view);

        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        displayList = new ArrayList<>();
        allBalances = new ArrayList<>();
        adapter = new EasyAdapter<>(displayList);

        getView().setAdapter(adapter);
        getView().setBalances(displayList);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(getActivity(), null);
    }
}
