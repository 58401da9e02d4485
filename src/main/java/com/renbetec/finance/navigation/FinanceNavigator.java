/*
 * Picks the deposit screen for a currency by fetching its chain list off the main thread and, back
 * on the main thread, starting one of two activities with the currency under "coin_type". The
 * request is tied to the view's lifecycle and shows its progress through the view.
 */
package com.renbetec.finance.navigation;

import android.app.Activity;
import android.content.Intent;

import com.renbetec.app.HuobiView;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.ui.CurrencyDepositActivity;
import com.renbetec.finance.ui.CurrencyOneOffDepositActivity;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.RxTransformers;

/**
 * Opens the deposit screen of a currency: the one-off address screen when its chain gives one
 * address per deposit, the address screen otherwise.
 */
public class FinanceNavigator {

    public static void openDeposit(HuobiView view, Activity activity, String currency) {
        CurrencyConfigHelper.fetchChains(currency, false, ContextUtils.getLanguage())
                .compose(RxTransformers.applyIoToMainWithLifecycle(view))
                .subscribe(ProgressSubscriber.create(view, chains -> {
                    // The one-off screen is chosen as soon as any chain gives one-off addresses;
                    // an empty chain list leaves this false and opens the ordinary address screen.
                    boolean oneOff = false;
                    for (ChainInfo chain : chains) {
                        oneOff |= chain.isAddrOneoff();
                    }
                    // Both screens read the currency from the same "coin_type" extra.
                    Intent intent = new Intent(activity, oneOff ? CurrencyOneOffDepositActivity.class : CurrencyDepositActivity.class);
                    intent.putExtra("coin_type", currency);
                    activity.startActivity(intent);
                }));
    }
}
