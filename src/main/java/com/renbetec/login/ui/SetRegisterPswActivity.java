/*
 * Builds a sign-up screen that collects a password, a confirmation of it and an invite code, then
 * hands them to a RegisterPresenter. Text, checkbox and focus listeners keep the shared fields
 * pswText, confirmPswText and agreed current. Each change of those fields calls
 * updateSubmitButton, which decides whether the submit button is enabled. A submit click logs an
 * event, starts the button's spinner and calls register on the presenter. The presenter reports
 * back through the RegisterView callback onRegisterSuccess, which this activity implements.
 */
package com.renbetec.login.ui;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.login.presenter.RegisterPresenter;
import com.renbetec.statistics.EventLogger;
import com.renbetec.utils.StringUtils;
import com.renbetec.view.ClearEditText;
import com.renbetec.view.ProgressButton;

public class SetRegisterPswActivity extends BaseActivity implements RegisterPresenter.RegisterView {
    private ClearEditText pswEdit;
    private ClearEditText confirmPswEdit;
    private ClearEditText inviteEdit;
    private ProgressButton submitButton;
    private CheckBox agreeCheckBox;
    private TextView agreeServiceText;
    private ImageView pswEyeIcon;
    private ImageView confirmPswEyeIcon;
    /**
     * These hold the latest text passed in by each field's listener and stay null until the first
     * change. TextUtils.isEmpty treats null as empty, so updateSubmitButton keeps the button
     * disabled before anything is typed.
     */
    private CharSequence pswText;
    private CharSequence confirmPswText;
    /**
     * Both start false, so the first eye click on a field switches it to plain text.
     */
    private boolean pswVisible;
    private boolean confirmPswVisible;
    private boolean agreed;
    private View pswDividerLine;
    private View confirmDividerLine;
    private View inviteDividerLine;
    private TextView topTips;
    private Toolbar toolbar;
    private TextView pswTipsTop;
    private TextView pswTipsBottom;
    private TextView agreeCheckBoxText;
    private TextView agreeServiceLink;
    // 是否已经接受了用户协议
    private boolean alreadyAcceptedAgreement = false;

    @Override
    protected ActivityPresenter createPresenter() {
        // The presenter is built in the protected factory newPresenter, so a subclass can supply
        // its own presenter.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        // newView returns this activity, so presenter callbacks such as onRegisterSuccess arrive
        // here.
        return newView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.set_register_psw_activity;
    }

    @Override
    protected void initViews() {
        // A missing extra reads as false, which leaves the agreement checkbox unchecked.
        alreadyAcceptedAgreement = getIntent().getBooleanExtra("already_accept_agreement", false);
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        confirmPswEdit = (ClearEditText) viewFinder.findView(R.id.set_psw_edit1);
        pswEdit = (ClearEditText) viewFinder.findView(R.id.set_psw_edit);
        submitButton = (ProgressButton) viewFinder.findView(R.id.set_psw_btn);
        agreeCheckBox = (CheckBox) viewFinder.findView(R.id.set_psw_checkbox);
        agreeServiceText = (TextView) viewFinder.findView(R.id.set_psw_agree_service_text);
        pswEyeIcon = (ImageView) viewFinder.findView(R.id.set_psw_img);
        confirmPswEyeIcon = (ImageView) viewFinder.findView(R.id.set_psw_img1);
        pswDividerLine = viewFinder.findView(R.id.set_psw_divider_line);
        confirmDividerLine = viewFinder.findView(R.id.set_psw_divider_line_bottom);
        topTips = (TextView) viewFinder.findView(R.id.set_psw_top_tips);
        pswTipsTop = (TextView) viewFinder.findView(R.id.set_psw_tips_top);
        pswTipsBottom = (TextView) viewFinder.findView(R.id.set_psw_tips_bottom);
        agreeCheckBoxText = (TextView) viewFinder.findView(R.id.set_psw_checkbox_text);
        agreeServiceLink = (TextView) viewFinder.findView(R.id.set_psw_agree_service_text);
        inviteEdit = (ClearEditText) viewFinder.findView(R.id.cet_invite);
        inviteDividerLine = viewFinder.findView(R.id.v_invite_divider_line_bottom);
        setupToolbar(toolbar, "", true);

        // agreed mirrors the checkbox and feeds updateSubmitButton, so both are seeded from the
        // same flag.
        agreed = alreadyAcceptedAgreement;
        agreeCheckBox.setChecked(agreed);
    }

    @Override
    protected void initData() {
        pswEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Passes the event on to the field's own onFocusChange before recoloring the
                // divider under the field. The divider takes the highlight color while the field
                // has focus and the normal divider color when it loses focus.
                pswEdit.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    pswDividerLine.setBackgroundColor(getResources().getColor(R.color.global_jump_btn_color));
                } else {
                    pswDividerLine.setBackgroundColor(getResources().getColor(R.color.global_divider_color));
                }
            }
        });

        confirmPswEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                confirmPswEdit.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    confirmDividerLine.setBackgroundColor(getResources().getColor(R.color.global_jump_btn_color));
                } else {
                    confirmDividerLine.setBackgroundColor(getResources().getColor(R.color.global_divider_color));
                }
            }
        });

        inviteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inviteEdit.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    inviteDividerLine.setBackgroundColor(getResources().getColor(R.color.global_jump_btn_color));
                } else {
                    inviteDividerLine.setBackgroundColor(getResources().getColor(R.color.global_divider_color));
                }
            }
        });

        pswEdit.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                pswText = chars;
                // The strength tip stays hidden while the field is empty, so no warning shows
                // before typing. It is also hidden once getPasswordStrength returns more than 0.
                // Otherwise it shows in the warning color.
                if (TextUtils.isEmpty(chars.toString()) || StringUtils.getPasswordStrength(chars.toString()) > 0) {
                    pswTipsTop.setVisibility(View.INVISIBLE);
                } else {
                    pswTipsTop.setVisibility(View.VISIBLE);
                    pswTipsTop.setTextColor(getResources().getColor(R.color.global_huobi_color));
                }

                // The mismatch tip is rechecked here only once a confirmation exists. While the
                // confirmation is empty, the tip keeps whatever state it had.
                if (!TextUtils.isEmpty(confirmPswText)) {
                    if (StringUtils.comparePassword(pswText.toString(), confirmPswText.toString()) != 0) {
                        pswTipsBottom.setVisibility(View.VISIBLE);
                    } else {
                        pswTipsBottom.setVisibility(View.INVISIBLE);
                    }
                }

                updateSubmitButton();
            }
        });

        confirmPswEdit.setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                confirmPswText = chars;
                // Clearing the confirmation always hides the mismatch tip. A non-empty
                // confirmation is compared only when a password is present; if none is, the tip is
                // left unchanged.
                if (TextUtils.isEmpty(chars.toString())) {
                    pswTipsBottom.setVisibility(View.INVISIBLE);
                } else {
                    if (!TextUtils.isEmpty(pswText)) {
                        if (StringUtils.comparePassword(pswText.toString(), confirmPswText.toString()) != 0) {
                            pswTipsBottom.setVisibility(View.VISIBLE);
                        } else {
                            pswTipsBottom.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                updateSubmitButton();
            }
        });

        pswEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pswVisible) {
                    pswEyeIcon.setImageResource(R.drawable.icon_eye_close);
                    pswVisible = false;
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // After the display mode changes, the cursor is put back after the last
                    // character.
                    pswEdit.setSelection(pswEdit.getText().toString().length());
                } else {
                    pswEyeIcon.setImageResource(R.drawable.icon_eye_open);
                    pswVisible = true;
                    // HideReturnsTransformationMethod shows the typed characters as plain text.
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pswEdit.setSelection(pswEdit.getText().toString().length());
                }
            }
        });

        confirmPswEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmPswVisible) {
                    confirmPswEyeIcon.setImageResource(R.drawable.icon_eye_close);
                    confirmPswVisible = false;
                    confirmPswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPswEdit.setSelection(confirmPswEdit.getText().toString().length());
                } else {
                    confirmPswEyeIcon.setImageResource(R.drawable.icon_eye_open);
                    confirmPswVisible = true;
                    confirmPswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPswEdit.setSelection(confirmPswEdit.getText().toString().length());
                }
            }
        });

        // Checking or unchecking the box updates agreed and then rechecks the button, so
        // unchecking disables it even when both passwords are valid.
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreed = isChecked;
            updateSubmitButton();
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("signup");
                // Only the confirmation text is sent; updateSubmitButton enables the button only
                // when it equals the password field. The spinner started here is stopped in
                // onRegisterSuccess.
                submitButton.startRotate();
                ((RegisterPresenter) getPresenter()).register(confirmPswEdit.getText().toString(),
                        inviteEdit.getText().toString());
            }
        });

        agreeServiceLink.setOnClickListener((view) -> {
            // The agreement page address includes the current language header, so the page opened
            // matches the app's locale. It opens in WebViewActivity with the announcement string
            // as its title and the return string as its back label.
            String userProtocolURL = "https://www.exchange.example/"
                    + LocaleManager.getInstance().getLanguageHeader()
                    + "/about/agreement/";
            WebViewActivity.startWebView(SetRegisterPswActivity.this,
                    userProtocolURL,
                    getResources().getString(R.string.announcement),
                    getResources().getString(R.string.head_return), false);
            trackEvent("terms_of_use");
        });
    }

    /**
     * Every click event on this screen is logged under the same event name; only the parameter
     * differs, such as "signup" or "terms_of_use".
     */
    private void trackEvent(String param) {
        EventLogger.logButtonEvent(this, "app_signup_click", param);
    }

    // Enables the submit button only when both passwords match, are valid and the agreement is accepted
    public void updateSubmitButton() {

        // The checks run in order and every failed branch disables the button. For example, "abc1"
        // and "abc2" are both non-empty but not equal, so the button is disabled. If both are
        // "abc1", the button is enabled only when getPasswordStrength("abc1") is above 0 and
        // agreed is true.
        if (!TextUtils.isEmpty(pswText) && !TextUtils.isEmpty(confirmPswText)) {
            if (pswText.toString().equals(confirmPswText.toString())) {
                if (StringUtils.getPasswordStrength(pswText.toString()) > 0) {
                    if (agreed) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            } else {
                submitButton.setEnabled(false);
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    protected RegisterPresenter newPresenter() {
        return new RegisterPresenter();
    }

    protected RegisterPresenter.RegisterView newView() {
        return this;
    }

    @Override
    public void onRegisterSuccess() {
        // Stops the spinner that the submit click started.
        submitButton.animFinish();
    }
}
