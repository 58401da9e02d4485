/*
 * Presenter that shows one list row per known currency, and each row opens the deposit screen for
 * its currency when clicked. Currency names come from CurrencyConfigHelper's cached list; only
 * when that list is empty does it fetch the config and read the names again. A token error event
 * opens the account tab and closes this activity.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.navigation.FinanceNavigator;
import com.renbetec.finance.bean.ActionItem;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DepositListPresenter extends ActivityPresenter<DepositListPresenter.DepositListView> {

    @Override
    public void attach(BaseCoreActivity activity, DepositListView view) {
        super.attach(activity, view);

        EventBus.getDefault().register(this);
        loadCurrencies();
    }


    /**
     * If the names are still empty after the fetch, no adapter is set and the list stays as it
     * was.
     */
    private void loadCurrencies() {
        List<String> currencies = CurrencyConfigHelper.getAllCurrencyNames();
        if (currencies.size() > 0) {
            showCurrencies(currencies);
            return;
        }
        CurrencyConfigHelper.fetchCurrencies(false, ContextUtils.getLanguage())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(cs -> {
                    List<String> list = CurrencyConfigHelper.getAllCurrencyNames();
                    if (list.size() > 0) {
                        showCurrencies(list);
                    }
                }));
    }

    private void showCurrencies(List<String> currencies) {
        List<ActionItem> items = new ArrayList<>();
        for (String currency : currencies) {
            // Each click handler captures its own row's currency, so tapping the second row opens
            // deposit for the second name.
            items.add(new ActionItem(0, currency, 0, v -> FinanceNavigator.openDeposit(getView(), getActivity(), currency)));
        }
        // Each call replaces the view's adapter with a new one.
        getView().setAdapter(new EasyAdapter<>(items));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in attach, so the destroyed presenter receives no more token
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tokenError(TokenErrorEvent e) {
        // Opens the account tab through an intent action, then finishes this activity.
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    public interface DepositListView extends HuobiView {
        void setAdapter(EasyAdapter<ActionItem> adapter);
    }
}
