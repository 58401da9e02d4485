/*
 * Shows one finance record passed in the launching intent and sends the user to login when the
 * session token fails. attach registers the presenter with the default EventBus before showing the
 * record, and onDestroy unregisters it, so onTokenError only receives events during that span.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.finance.bean.OtcFinanceRecordItem;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtcCurrencyOrderDetailPresenter extends ActivityPresenter<OtcCurrencyOrderDetailPresenter.OrderDetailView> {
  private OtcFinanceRecordItem recordItem;

  @Override public void attach(BaseCoreActivity activity, OrderDetailView view) {
    super.attach(activity, view);
    EventBus.getDefault().register(this);
    Intent intent = getActivity().getIntent();
    // A missing extra leaves recordItem null, which is still passed to the view.
    recordItem = (OtcFinanceRecordItem) intent.getSerializableExtra("otc_finance_record_item");

    getView().showRecord(recordItem);
  }

  @Override public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) @Keep public void onTokenError(TokenErrorEvent event) {
    LoginNavigator.getInstance().openLogin(getActivity(), null);
    getActivity().finish();
  }

  public interface OrderDetailView extends HuobiView {
    void showRecord(OtcFinanceRecordItem recordItem);
  }
}
