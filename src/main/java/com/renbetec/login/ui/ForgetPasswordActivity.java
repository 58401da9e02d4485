/*
 * Drives the reset-password entry screen. The next button is enabled only for a phone number or
 * email of at least five characters; tapping it asks ForgetPasswordPresenter to send an account
 * code while the button spins. The presenter answers through the view callbacks: showCodeSent
 * opens an image-captcha dialog, showError launches CaptchaVerifier, and showAccountInfo opens a
 * bottom menu that collects email, SMS or GA codes for verifySecurity. A captcha result is kept in
 * captchaKey and captchaParams and resubmitted from onResume, and onDismissed clears it.
 */
package com.renbetec.login.ui;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.renbetec.R;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.account.ui.SecurityStrategyCallback;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.login.bean.AccountVerifyBean;
import com.renbetec.login.nav.CaptchaVerifier;
import com.renbetec.login.presenter.ForgetPasswordPresenter;
import com.renbetec.statistics.EventLogger;
import com.renbetec.utils.StringUtils;
import com.renbetec.view.ClearEditText;
import com.renbetec.view.CommonCaptchaDialog;
import com.renbetec.view.ProgressButton;

import java.util.HashMap;
import java.util.Map;

//Class Desc:
//找回密码
public class ForgetPasswordActivity extends BaseActivity implements ForgetPasswordPresenter.ForgetPasswordView {

    private Toolbar toolbar;
    private ClearEditText accountEdit;
    private ProgressButton nextButton;
    /**
     * Latest text from the account field, kept by the change listener so that
     * updateNextButtonState can check it; it is null until the first change.
     */
    private CharSequence accountText;

    private CommonCaptchaDialog captchaDialog;
    private CaptchaVerifier verifyHelper;
    /**
     * captchaKey and captchaParams are filled only by a non-zero result from the verification
     * callback in showError. Both must be set before onResume resubmits verifyAccount, and
     * onDismissed resets both to null.
     */
    private String captchaKey;
    private Map<String, String> captchaParams;

    /**
     * A single menu instance is created with the activity. showAccountInfo sets its callback and
     * adds it, onSecurityVerified dismisses it, and onResume checks whether it is visible.
     */
    private SecurityStrategyBottomMenuFragment bottomMenu = new SecurityStrategyBottomMenuFragment();


    @Override
    protected void initViews() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        accountEdit = (ClearEditText) viewFinder.findView(R.id.forget_psw_account_edit);
        nextButton = (ProgressButton) viewFinder.findView(R.id.forget_psw_next_btn);
        verifyHelper = new CaptchaVerifier();
    }

    @Override
    protected void initData() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ForgetPasswordPresenter) getPresenter()).sendAccountCode(accountEdit.getText().toString());
                nextButton.startRotate();
                trackClick("next");
            }
        });
        accountEdit.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                accountText = text;
                updateNextButtonState();
                TextPaint tp = accountEdit.getPaint();
                // Fake bold is applied to the field's paint only while it holds text.
                if (text.length() > 0) {
                    tp.setFakeBoldText(true);
                } else {
                    tp.setFakeBoldText(false);
                }
            }
        });

        // Any click on the toolbar closes the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every click is logged under one event name, and the label tells the actions apart.
     */
    private void trackClick(String event) {
        EventLogger.logButtonEvent(this, "app_resetPassward_click", event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resubmits a stored captcha result when the activity resumes, but not while the bottom
        // menu is showing. It passes null for the typed code, the reverse of the captcha dialog's
        // confirm handler, which passes null params.
        if (!TextUtils.isEmpty(captchaKey) && captchaParams != null
                && !bottomMenu.isVisible()) {
            ((ForgetPasswordPresenter) getPresenter()).verifyAccount(captchaKey, captchaParams, null);
        }
    }

    /**
     * Example: "1234" stays disabled on length alone. A value of five or more characters is
     * enabled only if StringUtils accepts it as a phone number or an email address. Null or empty
     * text also disables the button.
     */
    public void updateNextButtonState() {
        if (TextUtils.isEmpty(accountText)) {
            nextButton.setEnabled(false);
        } else if (accountText.length() >= 5) {
            if (StringUtils.isPhoneNumber(accountText.toString())
                    || StringUtils.isEmailAddress(accountText.toString())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_password_activity;
    }

    protected ForgetPasswordPresenter newPresenter() {
        return new ForgetPasswordPresenter();
    }

    protected ForgetPasswordPresenter.ForgetPasswordView getPresenterView() {
        return this;
    }

    @Override
    public void showAccountInfo(final AccountVerifyBean bean) {
        // The bean's verify flags decide which codes the menu asks for, and a password is never
        // required on this flow.
        bottomMenu.setCallback(new SecurityStrategyCallback() {

            @Override
            public boolean isSmsRequired() {
                return bean.isVerify_phone();
            }

            @Override
            public boolean isEmailRequired() {
                return bean.isVerify_email();
            }

            @Override
            public boolean isGaRequired() {
                return bean.isVerify_ga();
            }

            @Override
            public boolean isPasswordRequired() {
                return false;
            }

            @Override
            public Map<String, Object> getEmailParams() {
                // Email and SMS code requests share the account name, the RESET_PASSWORD use type
                // and the bean's token; the SMS map also sets voice to false.
                Map<String, Object> params = new HashMap<>();
                params.put("account_name", accountEdit.getText().toString());
                params.put("use_type", "RESET_PASSWORD");
                params.put("token", bean.getToken());
                return params;
            }

            @Override
            public Map<String, Object> getSmsParams() {
                Map<String, Object> params = new HashMap<>();
                params.put("account_name", accountEdit.getText().toString());
                params.put("use_type", "RESET_PASSWORD");
                params.put("token", bean.getToken());
                params.put("voice", false);
                return params;
            }

            @Override
            public String getPhone() {
                return bean.getPhone();
            }

            @Override
            public String getEmail() {
                return bean.getEmail();
            }

            @Override
            public void onCancelClick() {
                trackClick("login_cancel");
            }

            @Override
            public void onConfirm(String emailCode, String smsCode, String gaCode, String password) {
                // Only non-empty codes are added, so a factor the user was not asked for is left
                // out rather than sent blank. The bean's token is always included.
                Map<String, Object> params = new HashMap<>();
                params.put("account_name", accountEdit.getText().toString());
                if (!TextUtils.isEmpty(emailCode)) {
                    params.put("email_code", emailCode);
                }
                if (!TextUtils.isEmpty(smsCode)) {
                    params.put("sms_code", smsCode);
                }
                if (!TextUtils.isEmpty(gaCode)) {
                    params.put("ga_code", gaCode);
                }
                params.put("token", bean.getToken());
                ((ForgetPasswordPresenter) getPresenter()).verifySecurity(params);
                trackClick("login_confirm");
            }

            @Override
            public void onDismissed() {
                // Clearing the captcha state here stops onResume from resubmitting verifyAccount
                // after the menu closes. The next button's spinner is also stopped.
                super.onDismissed();
                captchaKey = null;
                captchaParams = null;
                dismissProgress();
            }
        });
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(bottomMenu, "BottomMenuFragment");
        // commitAllowingStateLoss lets the menu be added even after the activity state was saved,
        // where commit would throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismissProgress() {
        nextButton.animFinish();
    }

    @Override
    public void showError(final String account) {
        verifyHelper.startVerification(this, account, "resetPwd", new IActivityCallback() {

            @Override
            public void onResult(int result, Map<String, String> params) {
                // Result 0 only stops the spinner. Any other result stores the account and the
                // returned params, which onResume later passes to verifyAccount.
                switch (result) {
                    case 0:
                        nextButton.animFinish();
                        break;
                    default:
                        captchaKey = account;
                        captchaParams = params;
                        break;
                }
            }

            @Override
            public void onNotifyBackPressed() {
                nextButton.animFinish();
            }
        });
    }

    @Override
    public void showCodeSent(String qrCode, final String account) {
        // A new dialog is built on each call and replaces the field, so showQrCode and
        // onVerifySuccess act on the latest one.
        captchaDialog = new CommonCaptchaDialog(this);
        captchaDialog.setTitle(getResources().getString(R.string.login_dialog_captcha_title));
        captchaDialog.setCancelText(getResources().getString(R.string.login_dialog_cancel));
        captchaDialog.setConfirmText(getResources().getString(R.string.login_dialog_confirm));
        captchaDialog.setCaptchaImage(qrCode);
        captchaDialog.show();
        // Tapping the image asks the presenter for a fresh captcha; showQrCode is where a new
        // image is set and the input is cleared.
        captchaDialog.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ForgetPasswordPresenter) getPresenter()).loadCaptchaKey();
            }
        });
        captchaDialog.setCancelListener(new CommonCaptchaDialog.CommonDialogClickListener() {
            @Override
            public void onCommonDialogClick(Dialog dialog, int which) {
                captchaDialog.dismiss();
                nextButton.animFinish();
            }
        });
        captchaDialog.setConfirmListner(new CommonCaptchaDialog.CommonDialogClickListener() {
            @Override
            public void onCommonDialogClick(Dialog dialog, int which) {
                String captchaCode = captchaDialog.getCaptchaEdit().getText().toString();
                // Codes under five characters are ignored, matching the watcher below, which keeps
                // the confirm button disabled until five characters are entered.
                if (TextUtils.isEmpty(captchaCode) || captchaCode.length() < 5) {
                    return;
                }
                // A loading indicator is shown before verifyAccount, which here sends the typed
                // code with null captcha params.
                showLoading("", "", false);
                ((ForgetPasswordPresenter) getPresenter()).verifyAccount(account, null, captchaCode);
            }
        });
        captchaDialog.getCaptchaEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() < 5) {
                    captchaDialog.getRightBtn().setEnabled(false);
                } else {
                    captchaDialog.getRightBtn().setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void showQrCode(Bitmap qrCode) {
        // Does nothing before showCodeSent has created a dialog. Otherwise the old typed code is
        // cleared so it is not confirmed against the new image.
        if (captchaDialog != null) {
            captchaDialog.getImageView().setImageBitmap(qrCode);
            captchaDialog.getCaptchaEdit().setText("");
        }
    }

    @Override
    public void onVerifySuccess() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    @Override
    public void onSecurityVerified() {
        bottomMenu.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the helper's onVerifyResult returns false for this result, the next button's
        // spinner is stopped.
        if (!verifyHelper.onVerifyResult(requestCode, resultCode, data)) {
            dismissProgress();
        }
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

}
