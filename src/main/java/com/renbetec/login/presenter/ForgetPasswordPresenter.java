/*
 * Drives account recovery: check whether an account needs a captcha, verify the account, then
 * verify security and open the password reset screen. sendAccountCode asks the server for the
 * captcha status. With no risk it goes straight to verifyAccount; otherwise it fetches an image
 * captcha for the view or reports an error. The key of the latest image captcha is kept in
 * captchaKey and sent with the user's answer in verifyAccount, so an image must have been loaded
 * before an answer is submitted. A successful security check hands its token to openResetPassword.
 */
package com.renbetec.login.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.login.bean.AccountVerifyBean;
import com.renbetec.login.ui.SetForgetPswActivity;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.nav.CaptchaVerifier;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordPresenter extends ActivityPresenter<ForgetPasswordPresenter.ForgetPasswordView> {
    /**
     * Key of the last image captcha fetched. Each fetch in sendAccountCode or loadCaptchaKey
     * overwrites it, and it is null until the first fetch.
     */
    private String captchaKey;

    public ForgetPasswordPresenter() {

    }

    @Override
    public void attach(BaseCoreActivity activityContext, ForgetPasswordView view) {
        super.attach(activityContext, view);
    }

    public void sendAccountCode(final String account) {

        UserCenterRemoteDataSource.getInstance().getCaptchaStatus(account, 3)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(o -> {
                    // When risk is above zero the user is challenged instead of being verified at
                    // once. Captcha type 0 fetches an image captcha; any other type goes to
                    // showError with the account.
                    if (o.getRisk() > 0) {
                        if (o.getCaptchaType() == 0) {
                            UserCenterRemoteDataSource.getInstance().getImageCaptcha()
                                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                    .subscribe(CallbackSubscriber.create(() -> {

                                    }, success -> {
                                        captchaKey = success.getKey();
                                        // The image string is passed on undecoded here, whereas
                                        // loadCaptchaKey decodes it from Base64 into a Bitmap.
                                        getView().showCodeSent(success.getImage(), account);
                                    }, fail -> {

                                    }, error -> {

                                    }, () -> {
                                        getView().dismissProgress();
                                    }));
                        } else {
                            getView().showError(account);
                        }
                    } else {

                        // With no risk, verification runs with no args and no captcha answer, so
                        // no captcha fields are sent.
                        verifyAccount(account, null, null);
                    }
                }, throwable -> {
                    getView().dismissProgress();
                }, error -> {
                    getView().dismissProgress();
                }));
    }

    public void loadCaptchaKey() {
        UserCenterRemoteDataSource.getInstance().getImageCaptcha()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(success -> {
                    captchaKey = success.getKey();
                    getView().showQrCode(BitmapUtils.decodeBase64Bitmap(success.getImage()));
                }));
    }

    public void verifyAccount(String accountName, Map<String, String> args, String captchaToken) {
        Map map = new HashMap();
        map.put("account_name", accountName);

        // Captcha fields are added only when a non-empty answer is given, and the key is whatever
        // captchaKey holds at that moment.
        if (!TextUtils.isEmpty(captchaToken)) {
            map.put("captcha_key", captchaKey);
            map.put("captcha_code", captchaToken);
        }
        CaptchaVerifier.buildAfsParams(map, args);
        UserCenterRemoteDataSource.getInstance().accountVerify(map)
                .compose(ApiRequestFactory.<AccountVerifyBean>ucIntCodeTransformer())
                .compose(RxTransformers.<AccountVerifyBean>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.<AccountVerifyBean>create(ucResponse -> {
                    getView().showAccountInfo(ucResponse);
                    getView().dismissProgress();
                    getView().onVerifySuccess();
                }, fail -> {
                    // After a failed attempt that carried a captcha answer, a new image captcha is
                    // loaded, which replaces captchaKey, and loading is dismissed. Progress is
                    // dismissed on every failure.
                    if (!TextUtils.isEmpty(captchaToken)) {
                        loadCaptchaKey();
                        getView().dismissLoading();
                    }
                    getView().dismissProgress();
                }, error -> {
                    getView().dismissProgress();
                }));
    }

    public void verifySecurity(Map<String, Object> map) {
        UserCenterRemoteDataSource.getInstance().securityVerify(map)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(verifyBean -> {
                    getView().onSecurityVerified();
                    // The token from the security check becomes the reset_token extra of the reset
                    // screen.
                    openResetPassword(verifyBean.getToken());
                }));
    }

    /**
     * Needs an attached activity, since getActivity both builds and starts the Intent.
     */
    public void openResetPassword(String resetToken) {
        Intent intent = new Intent(getActivity(), SetForgetPswActivity.class);
        intent.putExtra("reset_token", resetToken);
        getActivity().startActivity(intent);
    }

    public interface ForgetPasswordView extends HuobiView {
        void onVerifySuccess();

        void dismissProgress();

        void showAccountInfo(AccountVerifyBean accountVerifyBean);

        void showQrCode(Bitmap bitmap);

        void showError(String account);

        void showCodeSent(String gtServerStatusKey, String account);

        void onSecurityVerified();
    }
}
