package com.renbetec.account.ui;

import com.renbetec.R;
import com.renbetec.app.HostView;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * What SecurityStrategyBottomMenuFragment asks and which codes it may send: the rows it shows
 * (email, SMS, GA, password), their titles and tips, and what a confirm does. The SMS and email
 * codes are sent to the user center with getSmsParams / getEmailParams; the send button then
 * counts down 60 s.
 */
public abstract class SecurityStrategyCallback {

    private static final int COUNTDOWN = 60;

    public boolean isEmailRequired() {
        return false;
    }

    public boolean isSmsRequired() {
        return false;
    }

    public boolean isGaRequired() {
        return false;
    }

    public boolean isPasswordRequired() {
        return false;
    }

    public String getPhone() {
        return "";
    }

    public String getEmail() {
        return "";
    }

    public boolean hasTip() {
        return false;
    }

    public String getTip() {
        return "";
    }

    public boolean isGaTipShown() {
        return false;
    }

    public boolean isSmsAutoSend() {
        return false;
    }

    public boolean isEmailAutoSend() {
        return false;
    }

    public Map<String, Object> getSmsParams() {
        return new HashMap<>();
    }

    public Map<String, Object> getEmailParams() {
        return new HashMap<>();
    }

    public void onSendSmsCode(SecurityStrategyBottomMenuFragment menu, HostView host) {
        send(UserCenterRemoteDataSource.getInstance().sendSmsCode(getSmsParams()), menu, true);
    }

    public void onSendEmailCode(SecurityStrategyBottomMenuFragment menu, HostView host) {
        send(UserCenterRemoteDataSource.getInstance().sendEmailCode(getEmailParams()), menu, false);
    }

    /**
     * Codes as typed; the rows not shown give "".
     */
    public void onConfirm(String emailCode, String smsCode, String gaCode, String password) {
    }

    public void onCancelClick() {
    }

    public void onDismissed() {
    }

    public void afterDismissed() {
    }

    /**
     * Disables the send button, counts down once the code went out and enables it again at the
     * end or on a failure.
     */
    private void send(Observable<UcIntCodeResponse<Object>> request, SecurityStrategyBottomMenuFragment menu, boolean sms) {
        setSendState(menu, sms, false, null);
        request.compose(ApiRequestFactory.ucIntCodeTransformer())
                .flatMap(o -> Observable.interval(0, 1, TimeUnit.SECONDS).take(COUNTDOWN + 1))
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(tick -> {
                    long left = COUNTDOWN - tick;
                    if (menu.getActivity() == null) {
                        return;
                    }
                    setSendState(menu, sms, left == 0, left == 0 ? menu.getString(R.string.retry_get_message)
                            : menu.getString(R.string.retry_get_message_time, left));
                }, e -> {
                    if (menu.getActivity() != null) {
                        setSendState(menu, sms, true, menu.getString(R.string.retry_get_message));
                    }
                });
    }

    private static void setSendState(SecurityStrategyBottomMenuFragment menu, boolean sms, boolean enable, String text) {
        if (sms) {
            menu.setSmsSendState(enable, text);
        } else {
            menu.setEmailSendState(enable, text);
        }
    }
}
