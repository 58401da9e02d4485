/*
 * Builds a list of currencies behind an EasyAdapter and reloads it on every resume.
 * loadWithdrawList zips the currency config, the PRO account balance and a per-currency address
 * count map. It filters the currencies into SettingItems, sorts them, and copies the result into
 * the list that the adapter from attach wraps. The view's loading layout moves between loading,
 * content, empty and error states as the request runs. A token error event opens the account tab
 * screen and closes this one.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.app.LoadingView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.SettingItem;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class WithdrawListPresenter extends ActivityPresenter<WithdrawListPresenter.WithdrawListView> {

    /**
     * Shared with the adapter. It is replaced only after a non-empty load, and each change must be
     * followed by notifyDataSetChanged.
     */
    private List<SettingItem> items = new ArrayList<>();
    private EasyAdapter<SettingItem> adapter;

    @Override
    public void attach(BaseCoreActivity activity, WithdrawListView withdrawListView) {
        super.attach(activity, withdrawListView);
        EventBus.getDefault().register(this);
        // The adapter wraps this same list instance, so the later clear and addAll calls change
        // what it shows.
        adapter = new EasyAdapter<>(items);
        getView().setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume after attach, so no separate initial load is needed.
        refresh();
    }

    public void refresh() {
        loadWithdrawList();

    }

    /**
     * zip emits once, after all three sources have emitted; if any source fails, onError shows the
     * error state. orderMap maps a currency name to its address count, which becomes the item's
     * position. A fresh HashSet per load drops repeated currency names.
     */
    private void loadWithdrawList() {

        //1、获取支持币列表
        //2、查询账户余额
        //3、查询提币地址数量
        //4、合并以上结果
        Observable.zip(
                CurrencyConfigHelper.fetchCurrencies(true, ContextUtils.getLanguage()),
                AccountBalanceRepository.getInstance().getBalance(TradeType.PRO, false),
                ApiRequestFactory.createForTradeType(TradeType.PRO, FinanceService.class).addressesCount()
                        .compose(ApiRequestFactory.stringStatusTransformer()),
                (currencies, balance, orderMap) -> {
                    ArrayList<SettingItem> result = new ArrayList<>();
                    filterCurrencies(currencies, result, balance, new HashSet<>(), orderMap);
                    return result;
                })
                .flatMap(Observable::from)
                .sorted((o1, o2) -> {
                    // When both positions are positive, items are ordered by default weight,
                    // highest first, instead of by position. A weight that fails to parse stays 0;
                    // if the first parse fails, both weights stay 0 and the pair compares equal.
                    if (o1.getPosition() > 0 && o2.getPosition() > 0) {
                        Integer weight = 0;
                        Integer weight_back = 0;
                        try {
                            weight = Integer.valueOf(CurrencyConfigHelper.getDefaultWeight(o2.getLabel()));
                            weight_back = Integer.valueOf(CurrencyConfigHelper.getDefaultWeight(o1.getLabel()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return weight.compareTo(weight_back);
                    }

                    // Otherwise the higher position comes first. Example: positions 3 and 0 give 0
                    // - 3 = -3, so the item at 3 sorts ahead. Items with no address count
                    // (position 0) therefore follow the items that have one.
                    return o2.getPosition() - o1.getPosition();
                })
                .toList()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new EmptySubscriber<List<SettingItem>>() {
                    @Override
                    public void onNext(List<SettingItem> settingItems) {
                        super.onNext(settingItems);
                        // An empty result shows the empty state but leaves the earlier items in
                        // the list and adapter as they were.
                        if (settingItems.size() > 0) {
                            items.clear();
                            items.addAll(settingItems);
                            adapter.notifyDataSetChanged();
                            getView().getLoadingLayout().showContent();
                        } else {
                            getView().getLoadingLayout().showEmpty();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs at subscription, so each refresh shows the loading state until
                        // onNext or onError arrives.
                        getView().getLoadingLayout().showLoading();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }


                });

    }

    /**
     * Walks the currencies in the given order. With a token, null and cloud currencies are
     * skipped; without one, only null ones are. A visible currency is kept unless it is
     * country-disabled, in which case it needs a balance. A hidden currency is kept if
     * whitelist-enabled, and otherwise only with a balance. The symbols set guards every add
     * against duplicates.
     */
    private void filterCurrencies(List<CurrencyBean> currencies, List<SettingItem> result, BalanceQueryData balance, Set<String> symbols, Map<String, Integer> orderMap) {
        for (CurrencyBean currency : currencies) {
            if (AppConfigUtil.hasToken()) {
                boolean isExcluded = currency == null || CloudServiceHelper.getInstance().isCloudCurrency(currency.getName());
                if (isExcluded) {
                    continue;
                }
            } else {
                if (currency == null) {
                    continue;
                }
            }
            // 展示币种的情况下
            if (currency.isVisible()) {
                if (currency.isCountryDisabled()) {
                    String available = balance.getAvailableBalance(currency.getName());
                    String frozen = balance.getBalance(currency.getName(), "frozen");
                    // A balance counts when available or frozen is non-empty and above zero; for
                    // example, available 0 with frozen 0.5 keeps the currency. A non-numeric
                    // string makes BigDecimal throw, which fails the whole zip.
                    boolean hasBalance = (!TextUtils.isEmpty(available) && new BigDecimal(available).compareTo(BigDecimal.ZERO) > 0)
                            || (!TextUtils.isEmpty(frozen) && new BigDecimal(frozen).compareTo(BigDecimal.ZERO) > 0);
                    if (hasBalance && !symbols.contains(currency.getName())) {
                        addItem(symbols, orderMap, currency, result);
                    }
                } else {
                    if (!symbols.contains(currency.getName())) {
                        addItem(symbols, orderMap, currency, result);
                    }
                }
            } else {
                // 不展示白名单币种
                if (currency.isWhiteEnabled()) {
                    if (!symbols.contains(currency.getName())) {
                        addItem(symbols, orderMap, currency, result);
                    }
                    // Whitelisted hidden currencies skip the balance check below.
                    continue;
                }

                String available = balance.getAvailableBalance(currency.getName());
                String frozen = balance.getBalance(currency.getName(), "frozen");
                boolean hasBalance = (!TextUtils.isEmpty(available) && new BigDecimal(available).compareTo(BigDecimal.ZERO) > 0)
                        || (!TextUtils.isEmpty(frozen) && new BigDecimal(frozen).compareTo(BigDecimal.ZERO) > 0);
                if (hasBalance && !symbols.contains(currency.getName())) {
                    addItem(symbols, orderMap, currency, result);
                }
            }
        }
    }

    /**
     * The position is the currency's count in orderMap, or 0 when the currency is absent. enabled
     * follows isCurrencyAddrOneoff. Recording the name in symbols is what blocks later duplicates.
     */
    private void addItem(Set<String> symbols, Map<String, Integer> orderMap, CurrencyBean currency, List<SettingItem> result) {
        SettingItem item = new SettingItem();
        item.setLabel(currency.getName());
        Integer position = orderMap.get(currency.getName());
        if (position == null) {
            position = 0;
        }
        item.setPosition(position);
        item.setEnabled(currency.isCurrencyAddrOneoff());
        result.add(item);
        symbols.add(currency.getName());
    }


    public interface WithdrawListView extends LoadingView {
        public void setAdapter(EasyAdapter<SettingItem> adapter);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void tokenError(TokenErrorEvent event) {
        // Starts whatever screen handles the TabKeys.accountKey action, then finishes this
        // activity.
        Intent intent = new Intent(TabKeys.accountKey);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // Balances the register call in attach. Without it, the default EventBus would keep a
        // reference to this presenter after destroy.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
