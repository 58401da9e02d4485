/*
 * Runs a deposit screen for the currency in the launching intent's "currency" extra. It shows that
 * currency's setting from the cache, or loads and caches it, and reloads the deposit channels on
 * every resume. Two submit methods create deposits, differing in how payMethodId is typed and
 * whether it can be left out. Both send API errors through handleApiError, which turns three error
 * codes into dialogs and shows any other code with its message. A token error opens login and
 * finishes the screen.
 */
package com.renbetec.cloud.kyc.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.account.ui.SecuritySetActivity;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.cloud.kyc.bean.CloudIdBean;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudPayChannelBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.cloud.kyc.ui.CloudAddPayMethodActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDepositPresenter extends ActivityPresenter<CloudDepositPresenter.CloudDepositView> {

    /**
     * handleApiError compares error codes with these by equals. The card code leads to the
     * add-pay-method dialog, while the mobile and email codes each lead to the security-settings
     * dialog with their own hint.
     */
    private static String bindCardErrorCode = "30035";
    private static String bindMobileErrorCode = "30036";
    private static String bindEmailErrorCode = "30037";

    /**
     * Set from the intent in attach. loadChannels and loadCurrencySetting both call toLowerCase on
     * it, so the extra must be present.
     */
    private String currency;

    @Override
    public void attach(BaseCoreActivity activity, CloudDepositView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);
        currency = getActivity().getIntent().getStringExtra("currency");
        // A cache hit skips the network. On a miss, loadCurrencySetting fetches the setting and
        // fills the cache for the next visit.
        CloudLegalCurrencyBean cached = CloudServiceHelper.getInstance().getLegalCurrency(currency);
        if (cached != null) {
            getView().showCurrencySetting(cached);
        } else {
            loadCurrencySetting(currency);
        }
    }

    @Override
    public void onResume() {
        // 每次页面都需要刷新渠道选择
        loadChannels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadChannels() {
        // The currency is lowercased for the request, so "USD" is sent as "usd".
        CloudServiceHelper.getInstance().getDepositChannels(currency.toLowerCase(), false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(CallbackSubscriber.create(list -> {
            getView().showChannels(list);
        }));
    }

    public void loadCurrencySetting(String currency) {
        ApiRequestFactory.createMargin(CloudAuthService.class).getCurrencySetting(currency.toLowerCase())
                .compose(ApiRequestFactory.ucIntCodeTransformer()).compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(CallbackSubscriber.create(list -> {
            // Only the first element is cached and shown; a null or empty list leaves the view
            // unchanged.
            if (list != null && !list.isEmpty()) {
                // 缓存
                CloudServiceHelper.getInstance().cacheCurrencySetting(list.get(0));
                getView().showCurrencySetting(list.get(0));
            }
        }));
    }


    /**
     * payMethodId is a long and is always sent, while submitDeposit takes a String and leaves it
     * out when empty. The loading dialog is shown first, and each outcome below dismisses it.
     */
    public void submitWithPayMethod(String channel, long payMethodId, String amount, String currency) {
        getView().showLoading("", "", true);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("payMethodId", payMethodId);
        parameters.put("amount", amount);
        parameters.put("currency", currency);
        parameters.put("channel", channel);
        CloudServiceHelper.getInstance().createDeposit(parameters)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView())).
                subscribe(ProgressSubscriber.create(bean -> {
                    getView().showDepositId(bean.getId());
                    getView().dismissLoading();
                }, e -> {
                    // API errors go to the presenter's handleApiError, which may open a bind
                    // dialog before loading is dismissed.
                    handleApiError(e);
                    getView().dismissLoading();
                }, e -> {
                    getView().showError(null, e.getMessage());
                    getView().dismissLoading();
                }));
    }

    public void submitDeposit(String channel, String amount, String payMethodId, String currency) {
        getView().showLoading("", "", true);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("channel", channel);
        parameters.put("amount", amount);
        // With an empty payMethodId, for example submitDeposit("c", "100", "", "USD"), only
        // channel, amount and currency are sent.
        if (!TextUtils.isEmpty(payMethodId)) {
            parameters.put("payMethodId", payMethodId);
        }
        parameters.put("currency", currency);
        CloudServiceHelper.getInstance().createDeposit(parameters)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView())).
                subscribe(new CallbackSubscriber<CloudIdBean>() {
                    @Override
                    public void onNext(CloudIdBean cloudIdBean) {
                        getView().showDepositId(cloudIdBean.getId());
                        getView().dismissLoading();
                    }

                    @Override
                    public void onStart() {
                        getView().showAlert("", "");
                    }

                    @Override
                    public void handleError(Throwable e) {
                        getView().showError(null, e.getMessage());
                        getView().dismissLoading();
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        // The outer class name is needed to reach the presenter's handleApiError;
                        // an unqualified call would resolve to this override and call itself.
                        CloudDepositPresenter.this.handleApiError(e);
                        getView().dismissLoading();
                    }
                });
    }

    /**
     * Codes are checked in order card, email, mobile. For example, "30036" matches
     * bindMobileErrorCode and opens the mobile hint; an unmatched code goes to showError with the
     * code and message.
     */
    public void handleApiError(APIStatusErrorException e) {
        if (e.getErrCode().equals(bindCardErrorCode)) {
            showBindCardDialog();
        } else if (e.getErrCode().equals(bindEmailErrorCode)) {
            showBindHintDialog(getRes().getString(R.string.cloud_add_pay_bind_email_hint));
        } else if (e.getErrCode().equals(bindMobileErrorCode)) {
            showBindHintDialog(getRes().getString(R.string.cloud_add_pay_bind_mobile_hint));
        } else {
            getView().showError(e.getErrCode(), e.getErrMsg());
        }
    }

    private void showBindCardDialog() {
        String dlgContent = getRes().getString(R.string.cloud_add_pay_bind_card_hint);
        String negative = getRes().getString(R.string.bottom_menu_cancel);
        String positive = getRes().getString(R.string.cloud_add_pay_to_bind);
        DialogUtils.DialogClickListener listener = new DialogUtils.DialogClickListener() {
            @Override
            public void onNegativeBtnClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getView().dismissLoading();
            }

            @Override
            public void onPositiveBtnClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), CloudAddPayMethodActivity.class);
                // The add-pay-method screen is started for a result under request code 1001.
                getActivity().startActivityForResult(intent, 1001);
                dialog.dismiss();
                getView().dismissLoading();
            }
        };
        // Either button dismisses both the dialog and the loading indicator.
        DialogUtils.showTwoButtonDialog(getActivity(), dlgContent, "", negative, positive, listener);
    }

    private void showBindHintDialog(String hint) {
        String negative = getRes().getString(R.string.bottom_menu_cancel);
        String positive = getRes().getString(R.string.cloud_add_pay_to_bind);
        DialogUtils.DialogClickListener listener = new DialogUtils.DialogClickListener() {
            @Override
            public void onNegativeBtnClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getView().dismissLoading();
            }

            @Override
            public void onPositiveBtnClick(DialogInterface dialog, int which) {
                // The positive button opens security settings as a plain start, not for a result.
                Intent intent = new Intent(getActivity(), SecuritySetActivity.class);
                getActivity().startActivity(intent);
                dialog.dismiss();
                getView().dismissLoading();
            }
        };
        DialogUtils.showTwoButtonDialog(getActivity(), hint, "", negative, positive, listener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Both jump intents use the current tab key, and the deposit activity finishes right after
        // login opens.
        JumpTarget jumpTarget = new JumpTarget(new Intent(TabKeys.currentTabKey), new Intent(TabKeys.currentTabKey));
        LoginNavigator.getInstance().openLogin(getActivity(), jumpTarget);
        getActivity().finish();
    }

    public interface CloudDepositView extends HuobiView {
        void showCurrencySetting(CloudLegalCurrencyBean currencySetting);

        void showChannels(List<CloudPayChannelBean> channels);

        void showDepositId(Long id);

        void showError(String code, String msg);
    }
}
