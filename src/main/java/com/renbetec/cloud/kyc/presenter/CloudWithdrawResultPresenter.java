/*
 * Shows the outcome of a withdrawal as a numbered step. queryResult first asks the service to
 * update the withdrawal with the given id and, if that succeeds, calls loadResult. loadResult
 * fetches the withdrawal info using the id the view supplies. The presenter registers on the
 * default EventBus in attach and unregisters in onDestroy, so while the screen exists a token
 * error event sends the user to login and closes this screen.
 */
package com.renbetec.cloud.kyc.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.bean.CloudWithdrawInfo;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudWithdrawResultPresenter extends ActivityPresenter<CloudWithdrawResultPresenter.WithdrawResultView> {

    public interface WithdrawResultView extends HuobiView {
        long getWithdrawId();

        void showWithdrawInfo(CloudWithdrawInfo bean);

        void showError(String errCode, String errMsg);

        void setStep(int step);
    }

    @Override
    public void attach(BaseCoreActivity activity, WithdrawResultView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in attach; without it, the bus would keep a reference to
        // this presenter after the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void queryResult(long withdrawId) {
        Map<String, Object> queryParam = new HashMap<>();
        queryParam.put("id", withdrawId);
        CloudServiceHelper.getInstance().updateWithdraw(queryParam)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        value -> loadResult(),
                        e -> getView().showError(e.getErrCode(), e.getErrMsg()),
                        e -> getView().showError(null, e.getMessage())));
    }

    public void loadResult() {
        // Step 2 marks the fetch in progress, step 3 follows a shown result, and step 1 follows
        // either error, so a failed fetch moves the view from 2 to 1.
        getView().setStep(2);
        // The id is read from the view rather than from queryResult's argument, so both must name
        // the same withdrawal.
        CloudServiceHelper.getInstance().getWithdrawInfo(getView().getWithdrawId())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        value -> {
                            getView().showWithdrawInfo(value);
                            getView().setStep(3);
                        },
                        e -> {
                            getView().setStep(1);
                            getView().showError(e.getErrCode(), e.getErrMsg());
                        },
                        e -> {
                            getView().setStep(1);
                            getView().showError(null, e.getMessage());
                        }));
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(
                getActivity(),
                new JumpTarget(new Intent(TabKeys.currentTabKey), new Intent(TabKeys.currentTabKey)));
        getActivity().finish();
    }
}
