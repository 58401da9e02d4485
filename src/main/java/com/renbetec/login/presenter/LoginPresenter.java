/*
 * Runs a password login in steps. login first asks the user center for the account's risk, then
 * submits at once, loads an image captcha into a dialog, or hands off to a slide check in the
 * view. The view comes back through loginWithCaptcha or loginWithVerifyResult, which add their
 * fields and call submit. submit and loginWithVerifyCode both end in handleResult. A result with a
 * ticket goes to onTicket, which stores the token, loads and saves the profile, posts
 * LoginSuccessEvent and shows the target from the activity intent. Without a ticket, the
 * second-factor sheet opens with the step token.
 */
package com.renbetec.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renbetec.account.config.LoginSuccessEvent;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.bff.BFFQueries;
import com.renbetec.bff.bean.AgreementBean;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.bean.LoginRequest;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.nav.CaptchaVerifier;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.login.usercenter.token.UserToken;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Password login against the user center: an image captcha or a slide check when the user
 * center sees a risk, then the second factor it asks for, then the user's profile is stored and
 * the login target shown.
 */
public class LoginPresenter extends ActivityPresenter<LoginPresenter.LoginView> {

    /**
     * use_type of the risk query for a login.
     */
    private static final int USE_TYPE_LOGIN = 2;

    /**
     * Key of the last image captcha, set by loadCaptcha and sent with the typed code; it stays
     * null until a captcha has loaded.
     */
    private String captchaKey;
    /**
     * Login name of the latest attempt, written to user_config as config_email once the profile
     * arrives.
     */
    private String account;
    /**
     * Whether the second-factor sheet was opened, so it is closed after the login.
     */
    private boolean securityShown;

    /**
     * Only the risk query runs here, and the loading state is shown later by submit.
     */
    public void login(String account, String password) {
        this.account = account;
        UserCenterRemoteDataSource.getInstance().getCaptchaStatus(account, USE_TYPE_LOGIN)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(risk -> {
                    // risk > 0 with captcha type 0 asks for the image captcha, any other type for
                    // the slide check; no risk logs in at once.
                    if (risk.getRisk() > 0) {
                        if (risk.getCaptchaType() == 0) {
                            loadCaptcha(true);
                        } else {
                            getView().startSlideVerify(account, password);
                        }
                    } else {
                        // A fresh map, since submit adds login_name and the hashed password to
                        // whatever it gets.
                        submit(account, password, new HashMap<>());
                    }
                }, e -> getView().stopLoading(), e -> getView().stopLoading()));
    }

    public void loginWithCaptcha(String account, String password, String captcha) {
        Map<String, Object> params = new HashMap<>();
        // captchaKey ties the typed code to the image that was shown, and refreshCaptcha replaces
        // both.
        params.put("captcha_key", captchaKey);
        params.put("captcha_code", captcha);
        submit(account, password, params);
    }

    public void loginWithVerifyResult(String account, String password, Map<String, String> verifyResult) {
        Map<String, Object> params = new HashMap<>();
        // CaptchaVerifier fills params from the slide-check result before submit adds the
        // credentials.
        CaptchaVerifier.buildAfsParams(params, verifyResult);
        submit(account, password, params);
    }

    public void refreshCaptcha() {
        // false makes the new image replace the one in the open dialog rather than open a second
        // dialog.
        loadCaptcha(false);
    }

    /**
     * Codes as the security sheet gives them; sessionId is the token of the first login step.
     */
    public void loginWithVerifyCode(String emailCode, String smsCode, String gaCode, String sessionId) {
        Map<String, Object> params = new HashMap<>();
        // The first step's token ties these codes to the pending login, and all three codes are
        // sent whichever ones the sheet filled.
        params.put("token", sessionId);
        params.put("email_code", emailCode);
        params.put("sms_code", smsCode);
        params.put("ga_code", gaCode);
        // This goes straight to handleResult, so no password is resent and showLoginLoading is not
        // called for this step.
        handleResult(UserCenterRemoteDataSource.getInstance().loginVerify(params));
    }

    public void loadAgreement() {
        // Both error paths pass null, so the view gets exactly one onAgreementLoaded call either
        // way.
        BFFQueries.queryUserAgreement()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(agreement -> getView().onAgreementLoaded(agreement),
                        e -> getView().onAgreementLoaded(null), e -> getView().onAgreementLoaded(null)));
    }

    /**
     * Leaves the login screen for the target's back intent, or home without one.
     */
    public void exitLogin() {
        LoginRequest target = getTarget();
        // Only a JumpTarget carries a back intent, so a WebTarget or no target passes null.
        LoginNavigator.getInstance().finishWithTarget(target instanceof JumpTarget ? (JumpTarget) target : null, getActivity());
    }

    private void loadCaptcha(boolean showDialog) {
        UserCenterRemoteDataSource.getInstance().getImageCaptcha()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(captcha -> {
                    // The key is stored before the image is shown, so a code typed into the dialog
                    // is sent with the matching key.
                    captchaKey = captcha.getKey();
                    if (showDialog) {
                        // The first load hands the raw image string to a new dialog, while a
                        // refresh decodes it from Base64 into a Bitmap for the open one.
                        getView().showCaptchaDialog(captcha.getImage());
                    } else {
                        getView().updateCaptchaImage(BitmapUtils.decodeBase64Bitmap(captcha.getImage()));
                    }
                }, e -> getView().stopLoading(), e -> getView().stopLoading()));
    }

    private void submit(String account, String password, Map<String, Object> params) {
        this.account = account;
        params.put("login_name", account);
        // The password leaves only as its md5WithMotoSalt hash, the same function GesturePresenter
        // uses.
        params.put("password", Md5Utils.md5WithMotoSalt(password));
        getView().showLoginLoading();
        handleResult(UserCenterRemoteDataSource.getInstance().login(params));
    }

    private void handleResult(Observable<com.renbetec.baselib.network.response.UcIntCodeResponse<LoginResult>> request) {
        request.compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(result -> {
                    // The captcha dialog is dismissed on every success, whether or not a ticket
                    // came back.
                    getView().dismissCaptchaDialog();
                    if (!TextUtils.isEmpty(result.getTicket())) {
                        onTicket(result.getTicket());
                    } else {
                        // Loading stops before the sheet opens, and securityShown makes onTicket
                        // close the sheet once the code step succeeds.
                        getView().stopLoading();
                        securityShown = true;
                        getView().showSecurityVerify(result.getVerify_type(), null, result.getAccount(), result.getToken());
                    }
                }, e -> getView().stopLoading(), e -> getView().stopLoading()));
    }

    private void onTicket(String ticket) {
        UserToken token = new UserToken();
        // The same ticket is stored both as the ticket and as the UC token.
        token.setTicket(ticket);
        token.setUcToken(ticket);
        LoginNavigator.getInstance().setUserToken(token);
        // The ticket is the user center session: the HB-UC-TOKEN of the next requests.
        AccountHelper.getInstance().setUcToken(ticket);
        AccountHelper.getInstance().fetchUserInfo(true)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(profile -> {
                    AccountHelper.getInstance().saveUserInfo(profile);
                    // The account stored is the one from the latest attempt, not a value from the
                    // profile.
                    PrefUtil.putString("user_config", "config_email", account);
                    // The event is posted only after the profile has been saved.
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    getView().stopLoading();
                    if (securityShown) {
                        getView().hideSecurityMenu();
                    }
                    // The target is shown last, after loading has stopped and any open sheet is
                    // hidden.
                    showTarget();
                }, e -> getView().stopLoading(), e -> getView().stopLoading()));
    }

    /**
     * With a target the login screen gives way to it; without one the view goes home.
     */
    private void showTarget() {
        LoginRequest target = getTarget();
        if (target == null) {
            getView().onLoginSuccess();
            return;
        }
        Activity activity = getActivity();
        target.show(activity);
        // The login activity finishes after starting the target, so Back does not return to the
        // login screen.
        activity.finish();
    }

    private LoginRequest getTarget() {
        Intent intent = getActivity().getIntent();
        // A missing intent or missing extras gives null, and an object under target that is not a
        // LoginRequest is ignored as well.
        Object target = intent == null ? null : intent.getExtras() == null ? null : intent.getExtras().get("target");
        return target instanceof LoginRequest ? (LoginRequest) target : null;
    }

    public interface LoginView extends HuobiView {
        void onAgreementLoaded(AgreementBean agreement);

        void showLoginLoading();

        void stopLoading();

        void dismissCaptchaDialog();

        void hideSecurityMenu();

        void onLoginSuccess();

        void startSlideVerify(String account, String password);

        /**
         * type: 1 GA, 2 SMS, 3 email; sessionId goes with the codes.
         */
        void showSecurityVerify(int type, String title, String subTitle, String sessionId);

        /**
         * image is the raw string from the captcha response, while updateCaptchaImage receives it
         * already decoded.
         */
        void showCaptchaDialog(String image);

        void updateCaptchaImage(Bitmap bitmap);
    }
}
