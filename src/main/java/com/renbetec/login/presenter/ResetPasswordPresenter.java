/*
 * Drives a password-reset screen: attach reads the login name and reset token from the launching
 * intent, and submitPassword sends that token with the new password to the user-center service.
 * The reply arrives on the main thread, tied to the view's lifecycle; success opens the login
 * screen with the same login name.
 */
package com.renbetec.login.presenter;

import android.content.Intent;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordPresenter extends ActivityPresenter<ResetPasswordPresenter.ResetPasswordView> {
    private Intent intent;
    private String loginName;
    private String resetToken;

    @Override
    public void attach(BaseCoreActivity activity, ResetPasswordView view) {
        super.attach(activity, view);
        // Extras are read only here, so submitPassword needs attach to have run first; a missing
        // extra leaves its field null.
        intent = getActivity().getIntent();
        loginName = intent.getStringExtra("login_name");
        resetToken = intent.getStringExtra("reset_token");
    }

    public void submitPassword(String password) {
        Map<String, String> param = new HashMap<>();
        param.put("reset_token", resetToken);
        // Only the md5WithMotoSalt result of the password is sent, while the level is computed
        // from the raw text.
        param.put("password", Md5Utils.md5WithMotoSalt(password));
        param.put("password_level", StringUtils.getPasswordLevel(password));
        UserCenterRemoteDataSource.getInstance()
                .resetPassword(param)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .subscribe(CallbackSubscriber.create(result -> {
                    // Back to the login screen with the login name carried over
                    Intent i = LoginNavigator.getInstance().createLoginIntent(getActivity());
                    i.putExtra("login_name", loginName);
                    getActivity().startActivity(i);
                    // finish closes the reset screen, so pressing back does not return to it.
                    getActivity().finish();
                }, err -> getView().showError(), err -> {
                    getView().showError();
                }));
    }

    public interface ResetPasswordView extends HuobiView {
        void showError();
    }
}
