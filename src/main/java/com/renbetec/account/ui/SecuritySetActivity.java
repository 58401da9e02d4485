/*
 * Shows the bound phone and email, whether GA verification is on, and the fingerprint login
 * switch. Each onResume requests the security info and the strategy set from the user center and
 * fills the rows as each reply arrives. The phone and email rows act only after the security info
 * has loaded, and only when that value is empty. The fingerprint row flips a stored preference on
 * the device and redraws itself, and the gesture row opens the nine-point setup.
 */
package com.renbetec.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.login.nav.LoginTypeChecker;
import com.renbetec.login.ui.NinePointSetActivity;
import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

/**
 * Security settings: the bound phone and email (an unbound one opens SecurityLinkActivity) and
 * which second factors are on. Reloaded on every resume, so a new binding shows.
 */
@Route(path = "/account/security")
public class SecuritySetActivity extends BaseCoreActivity {

    /**
     * The last security info received; it stays null until the first reply, so taps on the phone
     * or email row before then do nothing.
     */
    private UserSecurityInfoData info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_security_set);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> finish());
        findViewById(R.id.account_security_phone_row).setOnClickListener(v -> {
            if (info != null && TextUtils.isEmpty(info.getPhone())) {
                // Also passes the email already bound, which the link page shows; it may be empty.
                startActivity(new Intent(this, SecurityLinkActivity.class)
                        .putExtra("LINK_TYPE_KEY", SecurityLinkActivity.LINK_PHONE)
                        .putExtra("BIND_EMAIL_KEY", info.getEmail()));
            }
        });
        findViewById(R.id.account_security_email_row).setOnClickListener(v -> {
            if (info != null && TextUtils.isEmpty(info.getEmail())) {
                startActivity(new Intent(this, SecurityLinkActivity.class)
                        .putExtra("LINK_TYPE_KEY", SecurityLinkActivity.LINK_EMAIL));
            }
        });
        findViewById(R.id.account_security_gesture_row).setOnClickListener(v -> startActivity(new Intent(this, NinePointSetActivity.class)));
        findViewById(R.id.account_security_fingerprint_row).setOnClickListener(v -> {
            // Reads the current state through LoginTypeChecker and stores its negation under that
            // checker's key in "user_config"; showFingerprint then redraws the on/off text.
            PrefUtil.putBoolean("user_config", LoginTypeChecker.PREF_FINGERPRINT, !new LoginTypeChecker().isFingerprintLoginEnabled());
            showFingerprint();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume as well as on a toggle, so a finger enrolled or removed outside the
        // app shows on return.
        showFingerprint();
        // The two requests are independent, and each row updates when its own reply arrives, in
        // either order.
        UserCenterRemoteDataSource.getInstance().getUserSecurityInfo()
                .compose(ApiRequestFactory.<UserSecurityInfoData>ucIntCodeTransformer())
                .compose(RxTransformers.<UserSecurityInfoData>applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(data -> {
                    info = data;
                    // A null or empty phone or email shows the bind prompt through setValue.
                    setValue(R.id.account_security_phone_value, data.getPhone());
                    setValue(R.id.account_security_email_value, data.getEmail());
                }));
        // The GA row shows on or off from the isVerify_ga flag of the strategy's setting.
        UserCenterRemoteDataSource.getInstance().getSecurityStrategy()
                .compose(ApiRequestFactory.<SecurityStrategySet>ucIntCodeTransformer())
                .compose(RxTransformers.<SecurityStrategySet>applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(set -> ((TextView) findViewById(R.id.account_security_ga_value))
                        .setText(set.getSetting().isVerify_ga() ? R.string.account_security_on : R.string.account_security_off)));
    }

    /** The fingerprint login row is offered only where a finger is enrolled on the device. */
    private void showFingerprint() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(this);
        // The row needs both detected hardware and at least one enrolled finger; otherwise it is
        // GONE.
        findViewById(R.id.account_security_fingerprint_row).setVisibility(manager.isHardwareDetected() && manager.hasEnrolledFingerprints() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.account_security_fingerprint_value)).setText(new LoginTypeChecker().isFingerprintLoginEnabled()
                ? R.string.account_security_on : R.string.account_security_off);
    }

    /**
     * Shows the bind prompt instead of a blank when the value is null or empty.
     */
    private void setValue(int id, String value) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? getString(R.string.account_security_bind) : value);
    }
}
