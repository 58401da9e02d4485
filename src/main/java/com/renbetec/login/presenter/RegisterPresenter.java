/*
 * Completes registration with the values an earlier screen put into the launching Intent, then
 * sends the user to the login screen. attach reads the register type, country id and code, email,
 * mobile and auth code from the Intent, and picks the login name from the email or the mobile.
 * register sends these with the two passwords. On success it records the registration, opens login
 * with the name prefilled and finishes this activity.
 */
package com.renbetec.login.presenter;

import android.content.Intent;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.statistics.AppsFlyerHelper;
import com.renbetec.utils.RxTransformers;

public class RegisterPresenter extends ActivityPresenter<RegisterPresenter.RegisterView> {


    private Intent intent;
    private String registerType;
    private String countryId;
    private String email;
    private String mobile;
    private String authCode;
    private String loginName;
    private String countryCode;

    @Override
    public void attach(BaseCoreActivity activityContext, RegisterView view) {
        super.attach(activityContext, view);

        intent = getActivity().getIntent();
        registerType = intent.getStringExtra("register_type");
        countryId = intent.getStringExtra("register_country_id");
        countryCode = intent.getStringExtra("register_country_code");
        email = intent.getStringExtra("register_email");
        mobile = intent.getStringExtra("register_mobile");
        authCode = intent.getStringExtra("register_auth_code");

        // The register_type extra must be present, since equals is called on it. Any value other
        // than register_email uses the mobile number as the login name.
        if (registerType.equals("register_email")) {
            loginName = email;
        } else {
            loginName = mobile;
        }
    }

    public void register(String password, String cnPassword) {
        UserCenterRemoteDataSource.getInstance().register(password, mobile, email, authCode, countryCode, countryId, cnPassword)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .subscribe(CallbackSubscriber.create(o -> {
                    AppsFlyerHelper.trackRegistration();
                    Intent intent = LoginNavigator.getInstance().createLoginIntent(getActivity());
                    intent.putExtra("login_name", loginName);
                    intent.putExtra("login_flag", "register_success");
                    getActivity().startActivity(intent);
                    // Finishing removes the registration screen from the back stack, so pressing
                    // back from login does not return to it.
                    getActivity().finish();
                }, throwable -> {
                    getView().onRegisterSuccess();
                }, error -> {
                    getView().onRegisterSuccess();
                }));
    }

    public interface RegisterView extends HuobiView {
        void onRegisterSuccess();
    }
}
