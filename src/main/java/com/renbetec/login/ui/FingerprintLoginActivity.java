package com.renbetec.login.ui;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.login.bean.LoginRequest;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.utils.RxTransformers;

/**
 * Fingerprint login: a recognised finger resumes the user-center session kept on this device
 * and shows the login target; no fingerprint, a failure or a lost session gives the password
 * login instead.
 */
public class FingerprintLoginActivity extends BaseCoreActivity {

    private final CancellationSignal cancel = new CancellationSignal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_fingerprint_login);
        findViewById(R.id.fingerprint_use_password).setOnClickListener(v -> passwordLogin());
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            passwordLogin();
            return;
        }
        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                LoginNavigator.getInstance().checkLoginState()
                        .compose(RxTransformers.<Boolean>applyIoToMainWithLifecycle(null)).subscribe(loggedIn -> {
                    if (!loggedIn) {
                        passwordLogin();
                        return;
                    }
                    LoginRequest target = getTarget();
                    if (target != null) {
                        target.show(FingerprintLoginActivity.this);
                    }
                    finish();
                });
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                passwordLogin();
            }
        }, null);
    }

    private LoginRequest getTarget() {
        Object target = getIntent().getExtras() == null ? null : getIntent().getExtras().get("target");
        return target instanceof LoginRequest ? (LoginRequest) target : null;
    }

    private void passwordLogin() {
        if (isFinishing()) {
            return;
        }
        cancel.cancel();
        LoginNavigator.getInstance().openLogin(this, getTarget());
        finish();
    }
}
