/*
 * Loads and shows the user's payment methods in an activity and limits additions to three. attach
 * wraps the payMethods list in an adapter and gives it to the view. Each resume refreshes the list
 * from the server, and its size decides whether addPayMethod opens the add screen or shows a limit
 * toast. A token error received on the event bus between attach and onDestroy opens login and
 * closes the activity.
 */
package com.renbetec.cloud.kyc.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.ui.CloudAddPayMethodActivity;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudPayMethodPresenter extends ActivityPresenter<CloudPayMethodPresenter.CloudPayMethodView> {

    public interface CloudPayMethodView extends HuobiView {
        void showPayMethods(List<CloudPayMethodBean> payMethodBeans);

        void setAdapter(EasyAdapter adapter);

        LoadingLayout getLoadingLayout();
    }

    /**
     * The adapter reads this same instance, and canAddPayMethod counts it, so the add limit
     * reflects the last loaded result.
     */
    private final List<CloudPayMethodBean> payMethods = new ArrayList<>();
    private EasyAdapter<CloudPayMethodBean> adapter;

    @Override
    public void attach(BaseCoreActivity activity, CloudPayMethodView cloudPayMethodView) {
        super.attach(activity, cloudPayMethodView);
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
                        onPayMethodsLoaded((List<CloudPayMethodBean>) object);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading state is shown when the subscription starts. Both error
                        // handlers below switch the layout to its error state.
                        getView().getLoadingLayout().showLoading();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    public void onPayMethodsLoaded(List<CloudPayMethodBean> cloudPayMethodBeans) {
                        super.onNext(cloudPayMethodBeans);
                        // A non-null result replaces the contents and notifies the adapter. A null
                        // result empties the list, and the view receives the empty list through
                        // showPayMethods; only the non-null branch calls notifyDataSetChanged.
                        if (cloudPayMethodBeans != null) {
                            payMethods.clear();
                            payMethods.addAll(cloudPayMethodBeans);
                            adapter.notifyDataSetChanged();
                        } else {
                            payMethods.clear();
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

    /**
     * With 0 to 2 methods loaded the add screen opens; with 3 or more a limit toast is shown
     * instead.
     */
    public void addPayMethod() {
        //最多添加三种
        if (canAddPayMethod()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CloudAddPayMethodActivity.class);
            getActivity().startActivity(intent);
        } else {
            ToastUtils.showCustomLong(getActivity(), R.string.cloud_pay_method_add_limit_max);
        }
    }

    private boolean canAddPayMethod() {
        // Counts what the last load returned. Before the first load finishes the list is empty, so
        // adding is allowed.
        return payMethods != null && payMethods.size() < 3;
    }

    /********************************* eventbus ***********************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Opens login with a null jump target and closes the activity.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }
}
