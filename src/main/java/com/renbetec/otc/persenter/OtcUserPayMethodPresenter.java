/*
 * Manages the user's saved payment methods. It reloads them into an adapter-backed list on every
 * resume and allows adding only below ten entries. Enable, disable and delete requests arrive as
 * OtcPayListUpdateEvent through EventBus. Enable and disable call changeActivatePayMethod
 * directly; delete asks for confirmation, then for a fund password that is MD5-hashed before it is
 * sent. All three share createChangeCallback, whose flag decides where progress is shown, and a
 * successful change reloads the list.
 */
package com.renbetec.otc.persenter;

import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.bean.OtcPayListUpdateEvent;
import com.renbetec.otc.bean.UserPayMethodBean;
import com.renbetec.otc.dialog.FundPasswordDialog;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.ui.OtcPayMethodAllActivity;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.CommonDialog;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

public class OtcUserPayMethodPresenter extends ActivityPresenter<OtcUserPayMethodPresenter.UserPayMethodView> {

    private Subscription loadSubscription;

    /**
     * Backing list shared with the adapter, cleared and refilled in place; canAddPayMethod also
     * counts it.
     */
    private final List<UserPayMethodBean> payMethods = new ArrayList<>();
    private EasyAdapter<UserPayMethodBean> adapter;
    /**
     * Kept as a field so the change callback can toggle its loading state and dismiss it; a new
     * one is created for each delete.
     */
    private FundPasswordDialog passwordDialog;

    @Override
    public void attach(BaseCoreActivity activity, UserPayMethodView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);

        adapter = new EasyAdapter<>(payMethods);
        getView().setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the add flow started by addPayMethod.
        loadPayMethods();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void loadPayMethods() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // Same pattern as the other list presenters: cancel the previous load, fetch, pass through
        // the status and lifecycle transformers, then refill the shared list.
        loadSubscription = ApiRequestFactory.createHadax(OTCService.class)
                .getPayMethods()
                .compose(ApiRequestFactory.<List<UserPayMethodBean>>otcStatusTransformer())
                .compose(RxTransformers.<List<UserPayMethodBean>>applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<List<UserPayMethodBean>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().getLoadingLayout().showLoading();
                    }

                    @Override
                    public void onNext(List<UserPayMethodBean> obj) {
                        super.onNext(payMethods);

                        // A null result keeps the previous entries; showPayMethods is still
                        // called.
                        if (obj != null) {
                            payMethods.clear();
                            payMethods.addAll(obj);
                            adapter.notifyDataSetChanged();
                        }

                        getView().showPayMethods(payMethods);

                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                        // Both failure paths show the loading layout's error state.
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                });
    }

    /**
     * Opens the method-type list when under the limit; otherwise it shows the limit toast and
     * opens nothing.
     */
    public void addPayMethod() {
        if (canAddPayMethod()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), OtcPayMethodAllActivity.class);
            getActivity().startActivity(intent);
        } else {
            ToastUtils.showCustomLong(getActivity(), R.string.otc_pay_method_add_limit_max);
        }
    }

    private boolean canAddPayMethod() {
        // Counts only what is loaded now: 9 entries allows adding, 10 blocks it.
        return payMethods != null && payMethods.size() < 10;
    }

    /**
     * Shows a fresh password dialog. On confirm it hashes the password with md5WithNonoSalt and
     * sends the bean id and that hash to removePayMethod. The callback uses event.flag, which is 2
     * when this is reached from updateList.
     */
    private void removePayMethod(final OtcPayListUpdateEvent event) {
        passwordDialog = new FundPasswordDialog(getActivity());
        passwordDialog.setOnConfirmListener(password -> {
            String md5PassWord = Md5Utils.md5WithNonoSalt(password);
            Map<String, Object> params = new ArrayMap<>();
            params.put("id", event.bean.getId());
            params.put("password", md5PassWord);

            ApiRequestFactory.createHadax(OTCService.class)
                    .removePayMethod(params)
                    .compose(ApiRequestFactory.otcStatusTransformer())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(createChangeCallback(event.flag));
        });
        passwordDialog.show();
    }

    public void dismissPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    public void setPasswordDialogLoading(boolean loading) {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.setLoading(loading);
        }
    }

    @Keep
    @Subscribe
    public void updateList(final OtcPayListUpdateEvent event) {
        if (event == null || event.bean == null) {
            return;
        }
        switch (event.flag) {
            case 0:
                // Open
                ApiRequestFactory.createHadax(OTCService.class)
                        .changeActivatePayMethod(event.bean.getId(), "open")
                        .compose(ApiRequestFactory.otcStatusTransformer())
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                        .subscribe(createChangeCallback(0));
                break;
            case 1:
                // Close
                ApiRequestFactory.createHadax(OTCService.class)
                        .changeActivatePayMethod(event.bean.getId(), "close")
                        .compose(ApiRequestFactory.otcStatusTransformer())
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                        .subscribe(createChangeCallback(1));
                break;
            case 2:
                // Remove
                String title = getRes().getString(R.string.otc_pay_method_delete_toast);
                String cancel = getRes().getString(R.string.market_coll_edit_cancle_text);
                String ok = getRes().getString(R.string.market_coll_edit_ok_text);

                // The first listener only closes the dialog; the second starts the password step
                // and then closes this confirmation dialog.
                DialogUtils.showNewTwoButtonDialog(getActivity(), null, title, cancel, ok,
                        new CommonDialog.CommonDialogClickListener() {
                            @Override
                            public void onCommonDialogClick(Dialog dialog, int which) {
                                dialog.cancel();
                            }
                        }, new CommonDialog.CommonDialogClickListener() {
                            @Override
                            public void onCommonDialogClick(Dialog dialog, int which) {
                                removePayMethod(event);
                                dialog.cancel();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * The flag picks where progress is shown: 2 uses the password dialog, any other value uses the
     * loading layout.
     */
    private CallbackSubscriber<Object> createChangeCallback(final int flag) {
        return new CallbackSubscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                if (flag == 2) {
                    setPasswordDialogLoading(true);
                } else {
                    getView().getLoadingLayout().showLoading();
                }
            }

            @Override
            public void onNext(Object obj) {
                super.onNext(obj);
                // Dismissing the dialog does nothing if it is not showing, such as after an enable
                // or disable.
                dismissPasswordDialog();

                if (flag == 2) {
                    ToastUtils.showSystemShort(R.string.otc_pay_method_delete_success_toast);
                } else if (flag == 0) {
                    ToastUtils.showSystemShort(R.string.otc_pay_method_activate_success_toast);
                } else if (flag == 1) {
                    ToastUtils.showSystemShort(R.string.otc_pay_method_close_success_toast);
                }
                // Reloading after every successful change makes the list reflect the server state.
                loadPayMethods();
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                super.handleApiError(e);
                // For a delete, only the dialog's loading is turned off, so the dialog stays open
                // for another try. Other flags return the layout to its content.
                if (flag == 2) {
                    setPasswordDialogLoading(false);
                } else {
                    getView().getLoadingLayout().showContent();
                }
            }

            @Override
            public void handleError(Throwable e) {
                super.handleError(e);
                if (flag == 2) {
                    setPasswordDialogLoading(false);
                } else {
                    getView().getLoadingLayout().showContent();
                }
            }
        };
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        // Runs on the main thread: opens login and finishes this screen.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    public interface UserPayMethodView extends HuobiView {

        void setAdapter(EasyAdapter adapter);

        void showPayMethods(List<UserPayMethodBean> payMethods);

        LoadingLayout getLoadingLayout();

    }

}
