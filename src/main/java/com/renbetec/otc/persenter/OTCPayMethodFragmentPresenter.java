/*
 * Drives a screen listing the user's payment methods: it loads them from OTCService into one list
 * shared with the adapter, and handles activate, close and delete requests that arrive as
 * OtcPayListUpdateEvent over EventBus. attach must run first, since it registers with EventBus and
 * builds the adapter that later loads notify; onResume then reloads the list and onStop cancels a
 * pending load. Each successful activate, close or delete triggers a fresh load. Adding a method
 * first checks login, the KYC level and the trade password binding, and enforces a cap of ten
 * entries, while a token error event opens login and finishes the activity.
 */
package com.renbetec.otc.persenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.account.ui.UserCenterActivity;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.bean.OtcPayListUpdateEvent;
import com.renbetec.otc.bean.UserPayMethodBean;
import com.renbetec.otc.dialog.FundPasswordDialog;
import com.renbetec.otc.helper.OtcPayMethodRepository;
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

/**
 * des: 支付方式列表
 */
public class OTCPayMethodFragmentPresenter extends BaseFragmentPresenter<OTCPayMethodFragmentPresenter.PayMethodView> {

    /**
     * Contract the fragment fulfils: the presenter moves the LoadingLayout between loading, error
     * and content states, hands over the adapter once in attach, and pushes the list after each
     * load.
     */
    public interface PayMethodView extends HuobiView {
        LoadingLayout getLoadingLayout();

        void setAdapter(EasyAdapter adapter);

        void showPayMethods(List<UserPayMethodBean> payMethods);
    }

    /**
     * Built in attach over payMethods, so it renders that very list instance; loads mutate the
     * list in place and call notifyDataSetChanged instead of replacing the adapter.
     */
    private EasyAdapter<UserPayMethodBean> adapter;

    /**
     * Final so the adapter's reference stays valid for the presenter's life; its size also feeds
     * the ten-entry cap in canAddPayMethod.
     */
    private final List<UserPayMethodBean> payMethods = new ArrayList<>();
    /**
     * Holds the latest password dialog so the action subscriber can toggle its loading state and
     * dismiss it; each delete confirmation replaces it with a new one.
     */
    private FundPasswordDialog deleteDialog;


    @Override
    public void attach(BaseCoreActivity activity, PayMethodView view) {
        super.attach(activity, view);
        // Pairs with unregister in onDestroy; without registration updateList and onTokenError
        // would never receive events.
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
        // Reloads on every resume, so coming back from the add page or another screen refreshes
        // the list.
        loadPayMethods();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels only the list load; the trade check and any activate, close or delete request
        // keep running.
        if (payMethodSubscription != null && !payMethodSubscription.isUnsubscribed()) {
            payMethodSubscription.unsubscribe();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tracks the in-flight list request so a new load or onStop can cancel it, keeping at most one
     * load active.
     */
    private Subscription payMethodSubscription;

    //获取支付方式列表
    public void loadPayMethods() {

        // Dropping the previous request before starting another stops an older response from
        // overwriting a newer one.
        if (payMethodSubscription != null && !payMethodSubscription.isUnsubscribed()) {
            payMethodSubscription.unsubscribe();
        }

        // Fetches the list, passes it through otcStatusTransformer, then runs the work off the
        // main thread and delivers results on it, bound to the view's lifecycle; failures end in
        // handleApiError or handleError.
        payMethodSubscription = ApiRequestFactory.createHadax(OTCService.class)
                .getPayMethods()
                .compose(ApiRequestFactory.otcStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<List<UserPayMethodBean>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().getLoadingLayout().showLoading();
                    }

                    @Override
                    public void onNext(List<UserPayMethodBean> userPayMethodBeans) {
                        super.onNext(payMethods);
                        // A null body keeps the previous entries and still passes them to
                        // showPayMethods, while a non-null empty list clears the screen.
                        if (null != userPayMethodBeans) {
                            payMethods.clear();
                            payMethods.addAll(userPayMethodBeans);
                            adapter.notifyDataSetChanged();
                        }
                        getView().showPayMethods(payMethods);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                        // Both failure paths switch the layout to its error state but leave the
                        // existing entries in payMethods.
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
     * Kept apart from the list request so a repeated tap on add cancels only the previous
     * eligibility check.
     */
    private Subscription tradeCheckSubscription;

    private void cancelTradeCheck() {
        if (tradeCheckSubscription != null && !tradeCheckSubscription.isUnsubscribed()) {
            tradeCheckSubscription.unsubscribe();
        }
    }

    //检查交易密码绑定状态,然后跳转添加支付方式页面
    public void checkAndAddPayMethod(){

        // Logged-out users are routed to login with both jump intents built from the current tab
        // key, and nothing else runs.
        if(!AccountHelper.getInstance().isLogin()){
            LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(new Intent(TabKeys.currentTabKey), new Intent(TabKeys.currentTabKey)));
            return;
        }

        cancelTradeCheck();

        if(AccountHelper.getInstance().isLogin()){

            tradeCheckSubscription = OtcPayMethodRepository.zipUserInfo(false, getView())
                    .subscribe(ProgressSubscriber.create(getView(), vo -> {

                        int kycLevel = KycInfoManager.getInstance().getKycLevel();
                        // Only KYC level 2 may go on; any other level, such as 0 or 1, shows the
                        // unverified dialog that leads to UserCenterActivity. At level 2 a bound
                        // trade password opens the add flow, otherwise the trade password dialog
                        // appears.
                        if(kycLevel==2){
                            if (vo.isIsTradeBind()) {
                                goToAddPayMethod();
                            } else {
                                showTradePasswordDialog();
                            }
                        } else {
                            showAuthDialog(getActivity(), getActivity().getResources().getString(R.string.account_trade_setting_unauth_tips));
                        }
                    }));

        } else {

            // Checks only the trade password binding from loadUserVo, without consulting the KYC
            // level.
            tradeCheckSubscription = OtcPayMethodRepository.loadUserVo(false, getView())
                    .subscribe(ProgressSubscriber.create(getView(), vo -> {
                        if (vo.isIsTradeBind()) {
                            goToAddPayMethod();
                        } else {
                            showTradePasswordDialog();
                        }
                    }));
        }
    }


    // 未认证弹窗
    private void showAuthDialog(final Context context, String message) {
        // The title stays empty, so the message carries all the text.
        String title = "";
        String cancelText = context.getResources().getString(R.string.bottom_menu_cancel);
        String confirmText = context.getResources().getString(R.string.go_to_authenticate);

        DialogUtils.showTwoButtonDialog(
                context,
                message,
                title,
                cancelText,
                confirmText,
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog, int which) {
                        // Confirm opens UserCenterActivity and then closes the dialog.
                        Intent intent = new Intent(context, UserCenterActivity.class);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
        );
    }

    // 未设置交易密码弹窗
    private void showTradePasswordDialog() {
        String message = getActivity().getResources().getString(R.string.account_trade_setting_password_tips);
        String title = "";
        String cancelText = getActivity().getResources().getString(R.string.bottom_menu_cancel);
        String confirmText = getActivity().getResources().getString(R.string.account_item_setting);
        DialogUtils.showTwoButtonDialog(
                getActivity(),
                message,
                title,
                cancelText,
                confirmText,
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog, int which) {
                        // Confirm opens the OTC trade settings through the repository before
                        // closing the dialog.
                        OtcPayMethodRepository.openOtcTradeSettings(getActivity());
                        dialog.dismiss();
                    }
                }
        );
    }

    //跳转添加支付方式页面
    public void goToAddPayMethod() {
        // The count tested is from the last loaded list, so it reflects the server only as of that
        // load.
        if(canAddPayMethod()){
            Intent intent = new Intent();
            intent.setClass(getActivity(), OtcPayMethodAllActivity.class);
            getActivity().startActivity(intent);
        }else{
            ToastUtils.showCustomShort(getActivity(), R.string.otc_pay_method_add_limit_max);
        }
    }

    //支付方式最大数量为10
    private boolean canAddPayMethod(){
        // With 9 methods, 9 < 10 allows adding; with 10 the limit toast is shown instead.
        return payMethods != null && payMethods.size() < 10;
    }

    /**
     * 支付密码输入对话框
     * @param updateEvent 请求参数
     */
    private void showDeleteConfirmDialog(OtcPayListUpdateEvent updateEvent) {

        // A new dialog per delete request; the listener captures updateEvent, so the id sent is
        // the tapped item's.
        deleteDialog = new FundPasswordDialog(getActivity());
        deleteDialog.setOnConfirmListener(pwd -> {
            ClickTracker.trackPaymentClick(getActivity(), "OTC_deleted_confirm_password");

            // The password is hashed with Md5Utils before it goes into params, so the typed text
            // itself is not placed in the request map.
            String trade_password = Md5Utils.md5WithNonoSalt(pwd);
            Map<String, Object> params = new ArrayMap<>();
            params.put("id", updateEvent.bean.getId());
            params.put("password", trade_password);

            // The subscriber receives the event's flag, 2 on this path, so loading shows inside
            // the password dialog rather than on the page.
            ApiRequestFactory.createHadax(OTCService.class)
                    .removePayMethod(params)
                    .compose(ApiRequestFactory.otcStatusTransformer())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(createActionSubscriber(updateEvent.flag));

        });
        deleteDialog.show();
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    public void dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    /**
     * Same guard: only a visible dialog has its loading state changed.
     */
    public void setDeleteDialogLoading(boolean enabled) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.setLoading(enabled);
        }
    }


    /**
     * No threadMode is given, so EventBus delivers on the posting thread.
     */
    @Subscribe
    @Keep
    public void updateList(OtcPayListUpdateEvent updateEvent) {

        // Events without a bean are dropped, since every branch needs the bean's id.
        if (updateEvent == null || updateEvent.bean == null) {
            return;
        }

        // Flag 0 activates, 1 closes, 2 deletes after two confirmations; any other value is
        // ignored.
        switch (updateEvent.flag) {
            case 0: //激活
                ClickTracker.trackPaymentClick(getActivity(), "OTC_activated");
                // Sends "open" with the bean id; on success the subscriber shows the activate
                // toast and reloads.
                ApiRequestFactory.createHadax(OTCService.class)
                        .changeActivatePayMethod(updateEvent.bean.getId(), "open")
                        .compose(ApiRequestFactory.otcStatusTransformer())
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                        .subscribe(createActionSubscriber(updateEvent.flag));
                break;
            case 1: //关闭
                ClickTracker.trackPaymentClick(getActivity(), "OTC_activated");
                // Same request with "close"; success shows the close toast and reloads.
                ApiRequestFactory.createHadax(OTCService.class)
                        .changeActivatePayMethod(updateEvent.bean.getId(), "close")
                        .compose(ApiRequestFactory.otcStatusTransformer())
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                        .subscribe(createActionSubscriber(updateEvent.flag));
                break;
            case 2: //删除
                ClickTracker.trackPaymentClick(getActivity(), "OTC_deleted");
                String title = getRes().getString(R.string.otc_pay_method_delete_toast);
                String cancelText = getRes().getString(R.string.market_coll_edit_cancle_text);
                String confirmText = getRes().getString(R.string.market_coll_edit_ok_text);
                // First step of a delete is a plain confirm dialog: cancel only tracks and closes
                // it, confirm opens the password dialog that actually sends the request.
                DialogUtils.showNewTwoButtonDialog(getActivity(), null, title, cancelText, confirmText,
                        new CommonDialog.CommonDialogClickListener() {
                            @Override
                            public void onCommonDialogClick(Dialog dialog, int result) {
                                dialog.cancel();
                                ClickTracker.trackPaymentClick(getActivity(), "OTC_deleted_cancel");
                            }
                        }, new CommonDialog.CommonDialogClickListener() {
                            @Override
                            public void onCommonDialogClick(Dialog dialog, int result) {
                                showDeleteConfirmDialog(updateEvent);
                                dialog.cancel();
                                ClickTracker.trackPaymentClick(getActivity(), "OTC_deleted_confirm");
                            }
                        });
                break;
            default:
                break;
        }

    }

    /**
     * Shared by all three actions, with action choosing where progress shows: 2 uses the password
     * dialog, others the page's LoadingLayout. For example, action 1 shows page loading, then on
     * success dismisses any delete dialog, toasts close success and reloads.
     */
    private CallbackSubscriber<Object> createActionSubscriber(final int action) {
        return new CallbackSubscriber<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                if (action == 2) {
                    setDeleteDialogLoading(true);
                } else {
                    getView().getLoadingLayout().showLoading();
                }
            }

            @Override
            public void onNext(Object o) {
                super.onNext(o);
                // Runs for every action; with no visible delete dialog it does nothing.
                dismissDeleteDialog();

                if (action == 2) {
                    ToastUtils.showSystemShort(R.string.otc_pay_method_delete_success_toast);
                } else if (action == 0) {
                    ToastUtils.showSystemShort(R.string.otc_pay_method_activate_success_toast);
                } else if (action == 1) {
                    ToastUtils.showSystemShort(R.string.otc_pay_method_close_success_toast);
                }

                // Reloading takes the server's updated list instead of editing payMethods locally.
                loadPayMethods();
            }

            @Override
            public void handleApiError(APIStatusErrorException error) {
                super.handleApiError(error);
                // On failure a delete keeps its dialog open with loading off so the password can
                // be entered again; other actions return the page to content with the old list.
                if (action == 2) {
                    setDeleteDialogLoading(false);
                } else {
                    getView().getLoadingLayout().showContent();
                }

            }

            @Override
            public void handleError(Throwable e) {
                super.handleError(e);
                if (action == 2) {
                    setDeleteDialogLoading(false);
                } else {
                    getView().getLoadingLayout().showContent();
                }
            }
        };
    }

    /**
     * Delivered on the main thread because it starts an activity and finishes the current one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent e) {
        // Opens login with no jump target, then closes the current activity.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }
}
