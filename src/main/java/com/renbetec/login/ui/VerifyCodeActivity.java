/*
 * Runs the registration step where the user enters the code sent to an email address or phone
 * number. initViews reads the target from the launching intent, picks email or SMS wording and
 * locks the resend link behind a 60-second countdown. Finishing the code input builds a parameter
 * map for RegisterCodePresenter.verifyRegisterCode, and onSuccess forwards the collected fields to
 * SetRegisterPswActivity. Presenter callbacks can open an image captcha dialog or a
 * CaptchaVerifier check, and each dismissProgress restarts the countdown. The countdown value and
 * timer are shared between the Timer thread and the main-thread Handler, and every access takes
 * the activity's monitor.
 */
package com.renbetec.login.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.login.nav.CaptchaVerifier;
import com.renbetec.login.presenter.RegisterCodePresenter;
import com.renbetec.view.CommonCaptchaDialog;
import com.renbetec.view.PasswordView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码
 */
public class VerifyCodeActivity extends BaseActivity implements RegisterCodePresenter.RegisterCodeView {
    private Button nextButton;
    private TextView resendView;
    private Toolbar toolbar;
    private PasswordView passwordView;
    private TextView titleView;
    private TextView tipView;
    /**
     * Only one dialog is kept; showCodeError dismisses and replaces it each time it runs.
     */
    private CommonCaptchaDialog captchaDialog;

    private Intent intent;
    /**
     * Must be present in the intent, because equals is called on it. "register_email" selects the
     * email path and any other value selects the phone path.
     */
    private String registerType;
    private String registerCountryId;
    private String registerCountryCode;
    private String registerMobile;
    private String registerEmail;
    private boolean alreadyAcceptAgreement = false;
    /**
     * Holds the last completed code so onSuccess can pass it to the password screen.
     */
    private String authCode;

    /**
     * Every countdown gets a new timer, and tasks compare against this field by identity to tell
     * whether their timer is still current.
     */
    private Timer timer;
    private CaptchaVerifier verificationManager;

    /**
     * Seconds left before resend is allowed. It is decremented on the timer thread and read on the
     * main thread, always under the activity lock.
     */
    private int countdown = 60;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_code;
    }

    @Override
    protected void initViews() {
        intent = getIntent();
        alreadyAcceptAgreement = intent.getBooleanExtra("already_accept_agreement", false);
        registerType = intent.getStringExtra("register_type");
        registerCountryId = intent.getStringExtra("register_country_id");
        registerCountryCode = intent.getStringExtra("register_country_code");
        registerEmail = intent.getStringExtra("register_email");
        registerMobile = intent.getStringExtra("register_mobile");

        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        titleView = (TextView) viewFinder.findView(R.id.verify_code_title);
        passwordView = (PasswordView) viewFinder.findView(R.id.verify_code_edit);

        resendView = (TextView) viewFinder.findView(R.id.verify_code_resend);
        nextButton = (Button) viewFinder.findView(R.id.verify_code_next_btn);
        tipView = (TextView) viewFinder.findView(R.id.tv_tip);
        // The title and tip text follow the same email-or-phone split used for requests and for
        // the extras passed on.
        if (registerType.equals("register_email")) {
            titleView.setText(getResources().getString(R.string.verify_code_title_email));
            tipView.setText(getString(R.string.verification_email_tip));
        } else {
            titleView.setText(getResources().getString(R.string.verify_code_title_sms));
            tipView.setText(getString(R.string.verify_code_tips));
        }
        // Resend stays locked for the first 60 seconds after the screen opens.
        startCountdown();
        verificationManager = new CaptchaVerifier();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 50 ms delay runs the keyboard request after the current resume pass instead of
        // during it.
        passwordView.postDelayed(() -> KeyboardUtils.showKeyboard(VerifyCodeActivity.this, passwordView), 50);
    }

    @Override
    protected void initData() {

        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String s) {

                // A partly typed code disables the button. An empty input leaves the button state
                // unchanged.
                if (!TextUtils.isEmpty(passwordView.getPassword()) && passwordView.getPassword().length() < 6) {

                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void passwordComplete(String s) {
                // Completion both enables the button and submits at once, so the user does not
                // have to tap next.
                nextButton.setEnabled(true);
                authCode = s;

                Map<String, Object> map = new HashMap<>();

                if (registerType.equals("register_email")) {
                    map.put("email", registerEmail);
                    map.put("auth_code", authCode);
                } else {
                    // A leading plus becomes two zeros, so "+44" is sent as "0044".
                    map.put("country_code", registerCountryCode.replace("+", "00"));
                    map.put("phone", registerMobile);
                    map.put("auth_code", authCode);
                }
                ((RegisterCodePresenter) getPresenter()).verifyRegisterCode(map);

            }

            public void keyEnterPress(String s, boolean b) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend asks for a new code on the same channel the screen was opened for, with
                // the country code converted the same way as in verification.
                if (registerType.equals("register_email")) {
                    ((RegisterCodePresenter) getPresenter()).sendRegisterCode(registerEmail);
                } else {
                    ((RegisterCodePresenter) getPresenter()).sendPhoneCode(registerCountryCode.replace("+", "00"), registerMobile);
                }
            }
        });


        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    protected RegisterCodePresenter newPresenter() {
        return new RegisterCodePresenter();
    }

    protected RegisterCodePresenter.RegisterCodeView getView() {
        return this;
    }

    /**
     * Synchronized so that swapping the timer and resetting the count cannot interleave with a
     * running tick. The first tick comes after 1 s, and each second after that lowers the count by
     * one. From 60, the sixtieth tick reaches 0 and re-enables resend.
     */
    public synchronized void startCountdown() {
        resendView.setEnabled(false);
        if (timer != null) {
            timer.cancel();
        }

        countdown = 60;

        timer = new Timer(true);
        // Captured so the task can detect that its timer has since been cancelled and replaced.
        final Timer current = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (VerifyCodeActivity.this) {
                    // A task that was already running when its timer was cancelled finds a
                    // different timer (or null) here and returns without touching the count.
                    if (timer != current) {
                        return;
                    }
                    countdown--;
                }
                // Only the notification leaves the lock; the views are updated on the main thread
                // in handleMessage.
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(timerTask, 1000, 1000); // 准备计划
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (VerifyCodeActivity.this) {
            // At zero, the timer is stopped and the count reset, so a later startCountdown begins
            // again from 60.
            if (countdown <= 0) {
                if (timer != null) {
                    timer.cancel();
                }
                countdown = 60; // 重置倒计时，等待下次验证码请求
                resendView.setText(getString(R.string.retry_get_message));
                resendView.setEnabled(true);
            } else {
                resendView.setEnabled(false);
                // The remaining seconds are inserted as text, so with countdown 42 the format
                // receives "42".
                resendView.setText(String.format(getString(R.string.retry_get_message_time), String.valueOf(countdown)));
            }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Setting the field to null makes any task still in flight fail the identity check.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        // Drops ticks already queued, so handleMessage does not update views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        // The next screen gets the type, country id, code and agreement flag, plus either the
        // email or the converted country code and mobile.
        Intent intent = new Intent(VerifyCodeActivity.this, SetRegisterPswActivity.class);
        intent.putExtra("register_country_id", registerCountryId);
        intent.putExtra("register_type", registerType);
        intent.putExtra("register_auth_code", authCode);
        intent.putExtra("already_accept_agreement", alreadyAcceptAgreement);

        if (registerType.equals("register_email")) {
            intent.putExtra("register_email", registerEmail);
        } else {
            intent.putExtra("register_country_code", registerCountryCode.replace("+", "00"));
            intent.putExtra("register_mobile", registerMobile);
        }
        startActivity(intent);
    }

    @Override
    public void dismissProgress() {
        // Each time the presenter ends a progress state, resend is locked again for a fresh 60
        // seconds.
        startCountdown();
    }

    @Override
    public void showVerifyError(String email, String countryCode, String mobile) {
        // An email, when one is given, identifies the user. Otherwise the mobile number does.
        String id = !TextUtils.isEmpty(email) ? email : mobile;
        verificationManager.startVerification(VerifyCodeActivity.this, id, "register", new IActivityCallback() {
            @Override
            public void onNotifyBackPressed() {

            }

            @Override
            public void onResult(int code, Map<String, String> map) {
                // A result code of 0 ends here without resubmitting. Any other code resubmits with
                // the map returned by the verifier.
                if (code == 0) {
                    return;
                }
                // 使用验证结果重新提交
                if (!TextUtils.isEmpty(email)) {
                    ((RegisterCodePresenter) getPresenter()).submit(email, map, null, null);
                } else {
                    ((RegisterCodePresenter) getPresenter()).submitForm(countryCode, mobile, map, null, null);
                }

            }
        });
    }

    @Override
    public void showCodeError(final String captchaImageUrl, final String email, final String countryCode, final String mobile) {
        // Dismissing the earlier dialog first keeps a single captcha dialog on screen.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
        captchaDialog = new CommonCaptchaDialog(VerifyCodeActivity.this);
        captchaDialog.setTitle(getResources().getString(R.string.login_dialog_captcha_title));
        captchaDialog.setCancelText(getResources().getString(R.string.login_dialog_cancel));
        captchaDialog.setConfirmText(getResources().getString(R.string.login_dialog_confirm));
        captchaDialog.setCaptchaImage(captchaImageUrl);
        captchaDialog.show();

        // Tapping the image calls the presenter's loadCountryCodes. showQrCode places any new
        // bitmap it receives into this dialog.
        captchaDialog.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RegisterCodePresenter) getPresenter()).loadCountryCodes();
            }
        });

        captchaDialog.setCancelListener((dialog, id) -> captchaDialog.dismiss());
        captchaDialog.setConfirmListner(new CommonCaptchaDialog.CommonDialogClickListener() {
            @Override
            public void onCommonDialogClick(Dialog dialog, int id) {
                String strCaptcha = captchaDialog.getCaptchaEdit().getText().toString();
                // Requires at least 5 characters, the same threshold at which the watcher enables
                // the confirm button.
                if (!TextUtils.isEmpty(strCaptcha) && strCaptcha.length() >= 5) {
                    showAlert("", "");
                    if (!TextUtils.isEmpty(email)) {
                        ((RegisterCodePresenter) getPresenter()).submit(email, null, ((RegisterCodePresenter) getPresenter()).getToken(), strCaptcha);
                    } else {
                        ((RegisterCodePresenter) getPresenter()).submitForm(countryCode, mobile, null, ((RegisterCodePresenter) getPresenter()).getToken(), strCaptcha);
                    }
                }
            }
        });
        captchaDialog.getCaptchaEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The confirm button is off below 5 characters, so a 4-character entry cannot be
                // confirmed.
                if (charSequence.length() < 5) {
                    captchaDialog.getRightBtn().setEnabled(false);
                } else {
                    captchaDialog.getRightBtn().setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void showQrCode(Bitmap qrCode) {
        // Clearing the input fires the watcher with length 0, which disables confirm until a new
        // captcha is typed.
        if (captchaDialog != null) {
            captchaDialog.getImageView().setImageBitmap(qrCode);
            captchaDialog.getCaptchaEdit().setText("");
        }
    }

    @Override
    public void onCodeSent() {
        // Closes any open captcha dialog once the presenter reports that the code was sent.
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the verifier, whose startVerification was launched from
        // this activity in showVerifyError.
        verificationManager.onVerifyResult(requestCode, resultCode, data);

    }
}
