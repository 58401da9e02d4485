/*
 * Decides on open whether a fingerprint scan can run at all; with no sensor or no enrolled finger
 * it goes straight to the password login. Otherwise FingerprintHelper listens for a finger. Its
 * callbacks either resume the session through AccountHelper and show the LoginRequest passed as
 * the "target" extra, or hand over to passwordLogin. The one helper is shared by all paths and is
 * cancelled both when leaving for the password screen and in onDestroy.
 */
package com.renbetec.login.ui;

import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.FingerprintHelper;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.bean.LoginRequest;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.utils.RxTransformers;

/**
 * Fingerprint login: a recognised finger resumes the user-center session kept on this device
 * and shows the login target; a finger not recognised is asked to try again; no fingerprint, an
 * error or a lost session gives the password login instead.
 */
public class FingerprintLoginActivity extends BaseCoreActivity {

    private FingerprintHelper fingerprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_fingerprint_login);
        findViewById(R.id.fingerprint_use_password).setOnClickListener(v -> passwordLogin());
        // Created before the hardware check so that onDestroy can always cancel it, even when
        // passwordLogin finishes the activity right away.
        fingerprint = new FingerprintHelper(this);
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        // Either a missing sensor or no enrolled finger skips the scan, and return keeps
        // authenticate from being called on an activity that is already finishing.
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            passwordLogin();
            return;
        }
        fingerprint.authenticate(new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // relogin has cleared the login: the session kept on this device is resumed, as
                // the gesture unlock does
                AccountHelper.getInstance().resumeSession()
                        .compose(RxTransformers.<UserProfile>applyIoToMainWithLifecycle(null)).subscribe(profile -> {
                    // The target is read only after the session comes back, and a null target just
                    // closes this screen; a failed resume takes the error branch to passwordLogin
                    // with the same target.
                    LoginRequest target = getTarget();
                    if (target != null) {
                        target.show(FingerprintLoginActivity.this);
                    }
                    // finish runs whether or not a target was shown.
                    finish();
                }, e -> passwordLogin());
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that is not recognised does not stop the scan, so only a toast is shown
                // and the next touch is checked again.
                ToastUtils.showCustomShort(FingerprintLoginActivity.this, R.string.account_fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Any error code ends fingerprint use for this screen and opens the password
                // login.
                passwordLogin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        fingerprint.cancel();
        super.onDestroy();
    }

    private LoginRequest getTarget() {
        // getExtras() is null when the intent has no extras, and anything under "target" that is
        // not a LoginRequest counts as no target.
        Object target = getIntent().getExtras() == null ? null : getIntent().getExtras().get("target");
        return target instanceof LoginRequest ? (LoginRequest) target : null;
    }

    private void passwordLogin() {
        // A second call, for example an error callback arriving after the first handover has
        // begun, finds the activity finishing and opens nothing more.
        if (isFinishing()) {
            return;
        }
        // The scan is stopped before the password screen opens so it does not keep listening
        // behind it.
        fingerprint.cancel();
        LoginNavigator.getInstance().openLogin(this, getTarget());
        finish();
    }
}
