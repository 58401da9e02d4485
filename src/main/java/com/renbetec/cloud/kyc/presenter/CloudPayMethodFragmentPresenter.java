/*
 * Shows the user's payment methods in a fragment and controls the path to adding one. attach wraps
 * the payMethods list in an adapter and hands that adapter to the view. Each resume fetches the
 * list from the server and refills the same list in place. checkSecurityAndAdd runs a login check,
 * then a KYC privilege check and a two-factor check, and opens the add screen only if all of them
 * pass. A token error received on the event bus between attach and onDestroy opens login and
 * finishes the activity.
 */
package com.renbetec.cloud.kyc.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.ui.CloudAddPayMethodActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudPayMethodFragmentPresenter extends BaseFragmentPresenter<CloudPayMethodFragmentPresenter.CloudPayMethodFragmentView> {

    public interface CloudPayMethodFragmentView extends HuobiView {
        void showPayMethods(List<CloudPayMethodBean> payMethodBeans);

        void setAdapter(EasyAdapter adapter);

        LoadingLayout getLoadingLayout();
    }

    /**
     * The adapter reads this exact instance, so updates clear and refill it instead of replacing
     * it; a new list would not be seen by the adapter.
     */
    private final List<CloudPayMethodBean> payMethods = new ArrayList<>();
    private EasyAdapter<CloudPayMethodBean> adapter;

    @Override
    public void attach(BaseCoreActivity activity, CloudPayMethodFragmentView cloudPayMethodFragmentView) {
        super.attach(activity, cloudPayMethodFragmentView);
        // The adapter is created around the same list on each attach.
        adapter = new EasyAdapter<>(payMethods);
        getView().setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPayMethods();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void loadPayMethods() {
        CloudServiceHelper.getInstance().getPayMethods()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber() {

                    @Override
                    public void onNext(Object object) {
                        // The raw result is cast to a list of payment method beans and handed to
                        // the method below.
                        onPayMethodsLoaded((List<CloudPayMethodBean>) object);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading layout switches to its loading state when the subscription
                        // starts. Both error handlers below switch it to the error state.
                        getView().getLoadingLayout().showLoading();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    public void onPayMethodsLoaded(List<CloudPayMethodBean> cloudPayMethodBeans) {
                        super.onNext(cloudPayMethodBeans);
                        // A null result clears the list and notifies the adapter. The view
                        // still receives the empty list through showPayMethods.
                        if (cloudPayMethodBeans != null) {
                            // Clearing before adding replaces the old contents, so reloading on
                            // each resume never duplicates entries.
                            payMethods.clear();
                            payMethods.addAll(cloudPayMethodBeans);
                            adapter.notifyDataSetChanged();
                        } else {
                            payMethods.clear();
                            adapter.notifyDataSetChanged();
                        }
                        getView().showPayMethods(payMethods);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException exception) {
                        super.handleApiError(exception);
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        super.handleError(throwable);
                        getView().getLoadingLayout().showError();
                    }
                });
    }

    private void openAddPayMethod() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CloudAddPayMethodActivity.class);
        getActivity().startActivity(intent);
    }

    public void checkSecurityAndAdd() {
        // Only a locally logged-in user gets the server check. Its returned data is not used;
        // success simply continues to checkWithdrawPrivilege.
        if (AccountHelper.getInstance().isLogin()) {
            UserCenterRemoteDataSource.getInstance()
                    .checkLoginState()
                    .compose(RxTransformers.applyIoToComputation())
                    .subscribe(CallbackSubscriber.create(userSecurityInfoData -> {
                        checkWithdrawPrivilege();
                    }, error -> {
                        // Both failure kinds behave the same way. A server_error toast appears
                        // only when there is no network connection, and the user is then routed to
                        // login either way.
                        if (!NetworkStatus.isNetworkConnected(getActivity())) {
                            ToastUtils.showCustomShort(R.string.server_error);
                        }
                        LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(new Intent(TabKeys.currentTabKey)
                                , new Intent(TabKeys.currentTabKey)));
                    }, error -> {
                        if (!NetworkStatus.isNetworkConnected(getActivity())) {
                            ToastUtils.showCustomShort(R.string.server_error);
                        }
                        LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(new Intent(TabKeys.currentTabKey)
                                , new Intent(TabKeys.currentTabKey)));
                    }));
        } else {
            //去登录页面
            LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget
                    (new Intent(getActivity(), TradeSettingActivity.class), new Intent(TabKeys.currentTabKey)));
        }
    }


    private void checkWithdrawPrivilege() {
        //判断是否有出金权限
        CloudServiceHelper.getInstance().getKycInfo()
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(kycInfoBean -> {
                    // The checks run in order and each stops the flow. A missing legal withdraw
                    // privilege shows the KYC dialog; a false two-strategy flag shows the security
                    // dialog. Only when both pass does the add screen open. This subscriber
                    // supplies only a success callback.
                    if (!kycInfoBean.getMKycPrivileges().isLegalWithdraw()) {
                        CloudServiceHelper.showKycDialog(getActivity(), getActivity().getResources().getString(R.string.account_trade_setting_unauth_fiat_tips));
                        return;
                    }

                    if (!kycInfoBean.isTwoStrategy()) {
                        CloudServiceHelper.showSecurityDialog(getActivity());
                        return;
                    }

                    //调用去添加支付方式
                    openAddPayMethod();
                }));
    }

    /********************************* eventbus ***********************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Opens login with a null jump target, then finishes the activity.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }
}
