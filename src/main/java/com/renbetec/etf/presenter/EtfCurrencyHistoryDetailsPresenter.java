/*
 * Shows one purchase or redemption record, read from the launching intent's "etf_currency_data"
 * extra and handed straight to the view in attach. The presenter registers on EventBus in attach
 * and unregisters in onDestroy. A token error opens the screen for the TabKeys.accountKey action
 * and closes this one.
 */
package com.renbetec.etf.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.AppView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.etf.entity.EtfPurchaseRedemption;
import com.renbetec.network.interceptor.TokenErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EtfCurrencyHistoryDetailsPresenter extends ActivityPresenter<EtfCurrencyHistoryDetailsPresenter.DetailsView> {
    public interface DetailsView extends AppView {
        void showRedemption(EtfPurchaseRedemption redemption);
    }

    @Override
    public void attach(BaseCoreActivity activity, DetailsView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // If the extra is absent the cast yields null, and showRedemption receives null as it
            // is.
            EtfPurchaseRedemption redemption = (EtfPurchaseRedemption) intent.getSerializableExtra("etf_currency_data");
            getView().showRedemption(redemption);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // This sends no login request here: it starts whatever activity answers the accountKey
        // action, then finishes this screen.
        Intent intent = new Intent(TabKeys.accountKey);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
