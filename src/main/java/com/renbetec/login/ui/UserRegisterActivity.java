/*
 * Drives the first register step through VerifyCodePresenter, which tells the activity the
 * register type and answers each send through callbacks. next() sends the code by email or by SMS.
 * If the user center asks for a check, showCodeError opens an image captcha dialog or
 * showVerifyError starts the slide check through CaptchaVerifier, and each one resends with its
 * proof. onCodeSent passes the typed account on to VerifyCodeActivity. The registerType field is
 * read by every branch, so both paths follow whatever the presenter set last.
 */
package com.renbetec.login.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.nav.CaptchaVerifier;
import com.renbetec.login.presenter.VerifyCodePresenter;
import com.renbetec.view.CommonCaptchaDialog;

import java.util.Map;

/**
 * Register step 1: the email ("register_email") or the country code and mobile number
 * ("register_mobile") the code is sent to, with the image captcha or slide check the user center
 * may ask for first. Once sent, VerifyCodeActivity takes the code.
 */
public class UserRegisterActivity extends BaseActivity implements VerifyCodePresenter.VerifyCodeView {

    /**
     * Null until showRegisterType runs; while it is null, isEmail() is false, so next() takes the
     * phone path.
     */
    private String registerType;
    private EditText accountEdit;
    private EditText countryCodeEdit;
    private CommonCaptchaDialog captchaDialog;
    /**
     * Made in initViews, and onActivityResult forwards results to it so the slide check can
     * complete.
     */
    private CaptchaVerifier verifier;

    @Override
    protected ActivityPresenter createPresenter() {
        return new VerifyCodePresenter();
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_user_register;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.login_sign_up), true);
        verifier = new CaptchaVerifier();
        accountEdit = (EditText) findViewById(R.id.register_account_edit);
        countryCodeEdit = (EditText) findViewById(R.id.register_country_code_edit);
        findViewById(R.id.register_next_btn).setOnClickListener(v -> next());
        // Applies a type that the presenter set before the views existed.
        applyRegisterType();
    }

    private VerifyCodePresenter presenter() {
        return (VerifyCodePresenter) getPresenter();
    }

    private boolean isEmail() {
        return "register_email".equals(registerType);
    }

    private void next() {
        // The account is trimmed, and an empty one sends nothing and shows nothing.
        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (isEmail()) {
            presenter().sendCode(account);
        } else {
            // The country code is sent trimmed, even when it is empty.
            presenter().sendPhoneCode(countryCodeEdit.getText().toString().trim(), account);
        }
    }

    /**
     * The presenter may name the type before the views exist; they take it once made.
     */
    @Override
    public void showRegisterType(String type) {
        registerType = type;
        applyRegisterType();
    }

    private void applyRegisterType() {
        // Called both from initViews and from showRegisterType; it needs both the views and the
        // type, so whichever of the two comes second does the work.
        if (accountEdit == null || registerType == null) {
            return;
        }
        accountEdit.setHint(isEmail() ? R.string.account_register_email_hint : R.string.account_register_mobile_hint);
        // An email type hides the country code field; any other type, including "register_mobile",
        // shows it.
        countryCodeEdit.setVisibility(isEmail() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccess() {
        // A successful step closes the captcha dialog if one was shown.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    @Override
    public void onCodeSent() {
        Intent intent = new Intent(this, VerifyCodeActivity.class);
        intent.putExtra("register_type", registerType);
        // Passes on the agreement flag this activity was given, or false when the extra is absent.
        intent.putExtra("already_accept_agreement", getIntent().getBooleanExtra("already_accept_agreement", false));
        if (isEmail()) {
            // The account is read again from the field, so the next step gets whatever the field
            // holds now, which may differ from what was sent if it was edited in between.
            intent.putExtra("register_email", accountEdit.getText().toString().trim());
        } else {
            intent.putExtra("register_country_code", countryCodeEdit.getText().toString().trim());
            intent.putExtra("register_mobile", accountEdit.getText().toString().trim());
        }
        startActivity(intent);
    }

    @Override
    public void dismissProgress() {
    }

    @Override
    public void showCountryCode(String codeList) {
        ToastUtils.showCustomShort(this, codeList);
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        if (captchaDialog != null) {
            captchaDialog.getImageView().setImageBitmap(bitmap);
        }
    }

    /**
     * The image captcha; its answer resends the code with the captcha key.
     */
    @Override
    public void showCodeError(String image, String email, String countryCode, String phone) {
        // Each call makes a new dialog and replaces the field, so onSuccess and showQrCode act
        // only on the latest one.
        captchaDialog = new CommonCaptchaDialog(this);
        captchaDialog.setTitle(getString(R.string.login_dialog_captcha_title));
        captchaDialog.setCancelText(getString(R.string.login_dialog_cancel));
        captchaDialog.setConfirmText(getString(R.string.login_dialog_confirm));
        captchaDialog.setCaptchaImage(image);
        captchaDialog.show();
        captchaDialog.getImageView().setOnClickListener(v -> presenter().loadCountryCodes());
        captchaDialog.setCancelListener((dialog, which) -> captchaDialog.dismiss());
        captchaDialog.setConfirmListner((dialog, which) -> {
            String captcha = captchaDialog.getCaptchaEdit().getText().toString();
            // An empty email means the phone path; the typed text goes with presenter().getToken()
            // and no slide result, while the email path sends the same values through submit.
            if (TextUtils.isEmpty(email)) {
                presenter().submitForm(countryCode, phone, null, presenter().getToken(), captcha);
            } else {
                presenter().submit(email, null, presenter().getToken(), captcha);
            }
        });
    }

    /**
     * The slide check; its result resends the code.
     */
    @Override
    public void showVerifyError(String email, String countryCode, String phone) {
        // The slide check is keyed by the phone when no email is given, and by the email
        // otherwise, under the scene "register".
        verifier.startVerification(this, TextUtils.isEmpty(email) ? phone : email, "register", new IActivityCallback() {
            @Override
            public void onNotifyBackPressed() {
            }

            @Override
            public void onResult(int code, Map<String, String> map) {
                // A result code of 0 sends nothing; any other code resends with the returned map
                // and no image captcha.
                if (code == 0) {
                    return;
                }
                if (TextUtils.isEmpty(email)) {
                    presenter().submitForm(countryCode, phone, map, null, null);
                } else {
                    presenter().submit(email, map, null, null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the verifier together with its request and result
        // codes.
        verifier.onVerifyResult(requestCode, resultCode, data);
    }
}
