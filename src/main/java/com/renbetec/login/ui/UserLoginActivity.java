/*
 * Runs the login screen: it collects an account and a password, enables the login button only when
 * both are filled and the account passes the email or phone check, and passes the credentials to
 * LoginPresenter. The presenter answers through the LoginView methods. It can show loading, an
 * image-captcha dialog, a slide verification or a bottom-sheet second-factor menu, and each of
 * these feeds a further presenter login call with extra data. Success opens the home screen.
 * Sign-up either opens a web page on the Labuan platform or loads an agreement that may have to be
 * scrolled to the end before registration opens. A global-layout listener on the decor view works
 * out whether the keyboard is showing and swaps the header layout.
 */
package com.renbetec.login.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.renbetec.R;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.account.ui.SecurityStrategyCallback2;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.bff.bean.AgreementBean;
import com.renbetec.bff.bean.TermsBean;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.login.exit.ExitStateListener;
import com.renbetec.login.nav.CaptchaVerifier;
import com.renbetec.login.presenter.LoginPresenter;
import com.renbetec.statistics.EventLogger;
import com.renbetec.utils.StringUtils;
import com.renbetec.view.ClearEditText;
import com.renbetec.view.CommonCaptchaDialog;
import com.renbetec.view.ObservableScrollView;
import com.renbetec.view.ProgressButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener and as the presenter's LoginView, so presenter callbacks land
 * directly on the methods below.
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener, LoginPresenter.LoginView {
    private ClearEditText accountEdit;
    private ClearEditText passwordEdit;
    private TextView signUpText;
    private ProgressButton loginButton;
    private TextView forgotPswText;
    private ImageView pswToggleImg;
    /**
     * False means the password field is masked; the eye-icon branch in onClick flips it together
     * with the transformation method.
     */
    private boolean passwordVisible = false;

    private View usernameDividerLine, bottomDividerLine;

    /**
     * Latest field contents, written by the text-change listeners and by the stored-email prefill,
     * and read only by updateLoginButtonState; null until one of those writes happens.
     */
    private CharSequence accountText;
    private CharSequence passwordText;

    /**
     * Read from preferences in initViews.
     */
    private boolean isFirstUse;
    /**
     * Replaced on each showCaptchaDialog call and null before the first one; the dismiss and
     * image-update methods check for null.
     */
    private CommonCaptchaDialog captchaDialog;

    private TextView cancelText, globalTopTips;
    /**
     * A single fragment instance for the whole activity; showSecurityVerify replaces its callback
     * and adds it again on each verification round.
     */
    private SecurityStrategyBottomMenuFragment bottomMenuFragment = new SecurityStrategyBottomMenuFragment();

    private CaptchaVerifier thirdPartyLogin;

    /**
     * Created on the first slide verification and then reused, with its credentials overwritten on
     * each call.
     */
    private WeakActivityCallback callback;

    private ImageView huobiIcon, topIcon;

    private TextView topTips;

    @Override
    protected ActivityPresenter createPresenter() {
        // Delegates to an overridable factory, so a subclass can supply a different presenter.
        return createPresenter14();
    }

    @Override
    protected MvpView createView() {
        // The activity itself is the view the presenter talks to.
        return getLoginView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFirst = intent.getBooleanExtra("field_first_use", false);
            if (isFirst) {
                // 首次使用
            }
        }
        super.onCreate(savedInstanceState);
        thirdPartyLogin = new CaptchaVerifier();
    }

    @Override
    protected int getLayoutId() {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings; it is set here,
        // where the layout id is requested.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        accountEdit = (ClearEditText) viewFinder.findView(R.id.login_account_edit);
        passwordEdit = (ClearEditText) viewFinder.findView(R.id.login_psw_edit);
        signUpText = (TextView) viewFinder.findView(R.id.login_sign_up);
        loginButton = (ProgressButton) viewFinder.findView(R.id.login_btn);
        forgotPswText = (TextView) viewFinder.findView(R.id.login_forgot_psw);
        pswToggleImg = (ImageView) viewFinder.findView(R.id.login_psw_img);
        huobiIcon = (ImageView) viewFinder.findView(R.id.login_huobi_icon);
        globalTopTips = (TextView) viewFinder.findView(R.id.login_top_tips);

        topIcon = (ImageView) viewFinder.findView(R.id.login_icon_top);
        topTips = (TextView) viewFinder.findView(R.id.login_top_tips);
        bottomDividerLine = viewFinder.findView(R.id.login_divider_line_bottom);
        usernameDividerLine = viewFinder.findView(R.id.login_username_divider_line);
        cancelText = (TextView) viewFinder.findView(R.id.login_cancel_text);

        // The first-use flag is read here; the empty branch below does nothing with it.
        isFirstUse = PrefUtil.getBoolean("user_config", "is_first_use");

        if (!isFirstUse) {
        }
        cancelText.setVisibility(View.VISIBLE);
        passwordEdit.setTypeface(Typeface.DEFAULT);

        String configEmail = PrefUtil.getString("user_config", "config_email", "");

        // A stored email prefills the account field and moves focus to the password field.
        // accountText is set directly so that the button check sees the prefilled value.
        if (!TextUtils.isEmpty(configEmail)) {
            // login加粗字体
            accountText = configEmail;

            accountEdit.setText(configEmail);
            // Bold text matches the rule in the account text listener: bold whenever the field is
            // non-empty.
            accountEdit.getPaint().setFakeBoldText(true);
            passwordEdit.requestFocus();
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.setFocusable(true);
        }

        String str1 = getString(R.string.login_sign_up_tips);
        // The leading space separates the two strings, and only this second part becomes the
        // highlighted, clickable span.
        String str2 = " " + getString(R.string.login_sign_up);

        String signupStr = str1 + str2;

        ViewUtils.setHighlightText(signUpText, signupStr, str2, getResources().getColor(R.color.global_small_area_bg_color)
                , (clickd, clickText) -> {
                    // On the Labuan platform, sign-up opens a web page whose address is formatted
                    // with the current language header; otherwise the agreement is fetched first.
                    if (AppConfigUtil.isLabuanPlatform()) {
                        String url = String.format(AppConfigUtil.getEnv(), LocaleManager.getInstance().getLanguageHeader());
                        WebViewActivity.startWebView(this, url, "", "", false);
                        return;
                    }
                    requestAgreement();
                });
        // The Labuan platform replaces the top tip text with its own string.
        if (AppConfigUtil.isLabuanPlatform()) {
            globalTopTips.setText(getResources().getString(R.string.login_use_global));
        }
    }

    private void requestAgreement() {
        ((LoginPresenter) getPresenter()).loadAgreement();
    }

    @Override
    public void onAgreementLoaded(AgreementBean agreement) {
        // The read-through dialog appears only when the agreement, its switches flag, the term
        // item and non-empty content are all present; in every other case registration opens with
        // acceptance set to false.
        if (agreement != null && agreement.getSwitches().isReadThroughAgreement() && agreement.getTermByType() != null && !TextUtils.isEmpty(agreement.getTermByType().getContent())) {
            showAgreementDialog(agreement.getTermByType());
        } else {
            navigateToRegister(false);
        }
    }

    private void showAgreementDialog(TermsBean.TermItem agreement) {
        View view = LayoutInflater.from(this).inflate(R.layout.register_agreement_dialog_layout, null);
        TextView agreementBtn = view.findViewById(R.id.agreementBtn);
        TextView agreementText = view.findViewById(R.id.agreementText);
        ObservableScrollView scrollView = view.findViewById(R.id.scrollView);
        ImageView closeBtn = view.findViewById(R.id.closeBtn);
        // The term content is HTML and is rendered as styled text.
        agreementText.setText(Html.fromHtml(agreement.getContent()));
        scrollView.setListener(new ObservableScrollView.OnScrollViewScrollChanged() {
            @Override
            public void onScrollViewChangedListener(int l, int t, int oldl, int oldt) {
                View contentView = scrollView.getChildAt(0);
                if (null != contentView) {
                    // The end is reached when the child's measured height equals the scroll offset
                    // plus the visible height. Only then does the accept button change its label
                    // and become enabled; nothing here disables it again.
                    if (contentView.getMeasuredHeight() == (scrollView.getScrollY() + scrollView.getHeight())) {
                        agreementBtn.setText(getResources().getString(R.string.agreement_protocol_btn_text_read));
                        agreementBtn.setEnabled(true);
                    }
                }
            }
        });
        // A full-screen popup anchored to the decor view. It is kept in a field so onBackPressed
        // can dismiss it before anything else.
        agreementPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        agreementPopup.setContentView(view);
        agreementPopup.showAsDropDown(getWindow().peekDecorView(), 0, 0);

        // Accepting closes the popup and opens registration with acceptance true; the close button
        // only dismisses it.
        agreementBtn.setOnClickListener(v -> {
            agreementPopup.dismiss();
            navigateToRegister(true);
        });

        closeBtn.setOnClickListener(v -> agreementPopup.dismiss());
    }

    /**
     * Opens registration and tells it whether the agreement was already accepted.
     */
    private void navigateToRegister(boolean isAgreementConfirmed) {
        Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
        // A Chinese locale starts registration by mobile; every other locale starts by email.
        if (LocaleManager.getInstance().isChinese()) {
            intent.putExtra("register_type", "register_mobile");
        } else {
            intent.putExtra("register_type", "register_email");
        }
        intent.putExtra("already_accept_agreement", isAgreementConfirmed);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        // One shared onClick handles these views by id; signUpText has no case there, so its taps
        // are handled by the highlight span set in initViews.
        forgotPswText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        pswToggleImg.setOnClickListener(this);

        // Keeps accountText current, bolds non-empty input and re-evaluates the login button on
        // every change.
        accountEdit.setOnTextChangedListener((text, start, before, count) -> {
                    accountText = text;
                    TextPaint paint = accountEdit.getPaint();
                    if (text.length() > 0) {
                        paint.setFakeBoldText(true);
                    } else {
                        paint.setFakeBoldText(false);
                    }
                    updateLoginButtonState();
                }

        );

        accountEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // Forwards to the field's own onFocusChange first, so its focus handling still runs
            // alongside the divider colour change.
            accountEdit.onFocusChange(v, hasFocus);
            if (hasFocus)
                usernameDividerLine.setBackgroundColor(getResources().getColor(R.color.global_button_end_color));
            else
                usernameDividerLine.setBackgroundColor(getResources().getColor(R.color.global_divider_color));

        });
        // Same pattern as the account field: a highlighted divider while focused, the plain
        // divider colour otherwise.
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            passwordEdit.onFocusChange(v, hasFocus);
            if (hasFocus)
                bottomDividerLine.setBackgroundColor(getResources().getColor(R.color.global_button_end_color));
            else
                bottomDividerLine.setBackgroundColor(getResources().getColor(R.color.global_divider_color));
        });

        // Mirrors the account listener for the password, so the button state depends on both
        // fields.
        passwordEdit.setOnTextChangedListener((text, start, before, count) -> {
            passwordText = text;
            TextPaint paint = passwordEdit.getPaint();
            if (text.length() > 0) {
                paint.setFakeBoldText(true);
            } else {
                paint.setFakeBoldText(false);
            }
            updateLoginButtonState();
        });

        /*判断键盘是否弹出 来 显示或者隐藏 Huobi string  */
        observeKeyboardVisibility(this, (isOpen, height) -> {
            // Keyboard shown: the large icon is hidden and the compact header appears, with 20dp
            // tip text, a 40dp top margin and the account field 50dp from the tips. Keyboard
            // hidden: 16dp text, a 10dp margin and the field pushed to 62dp.
            if (isOpen) {
                huobiIcon.setVisibility(View.GONE);
                topIcon.setVisibility(View.VISIBLE);
                topTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
                topTips.setTextColor(getResources().getColor(R.color.global_secondary_text_color));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(40.0F), 0, 0);
                topTips.setLayoutParams(params);
                topTips.getPaint().setFakeBoldText(true);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.setMargins(ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(30.0F), 0);
                accountEdit.setLayoutParams(params1);


            } else {
                huobiIcon.setVisibility(View.VISIBLE);
                topIcon.setVisibility(View.INVISIBLE);
                topTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                topTips.setTextColor(getResources().getColor(R.color.global_input_hint_color));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(10.0F), ScreenUtils.dpToPx(30.0F), 0);
                topTips.setLayoutParams(params);
                topTips.getPaint().setFakeBoldText(false);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.setMargins(ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(62.0F), ScreenUtils.dpToPx(30.0F), 0);
                accountEdit.setLayoutParams(params1);
            }
        });

        // Cancel goes through the same back handling as the system back key, then logs the cancel
        // click.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFirstUse) {
                }
                UserLoginActivity.this.onBackPressed();//执行返回按钮逻辑
                trackLoginClick("login_cancel");
            }
        });
    }

    /**
     * Every click event is logged under one event name, and the key tells the clicks apart.
     */
    private void trackLoginClick(String key) {
        EventLogger.logButtonEvent(this, "app_login_click", key);
    }

    /**
     * 取消登录按钮动画
     */
    @Override
    public void stopLoading() {
        // Loading may be shown on either the login button or the bottom menu's confirm button, so
        // both animations are stopped.
        loginButton.animFinish();    //exit loading circle animation
        bottomMenuFragment.stopConfirmAnimation(); //exit loading circle animation

    }

    @Override
    public void dismissCaptchaDialog() {
        if (null != captchaDialog)
            captchaDialog.dismiss();
    }

    @Override
    public void hideSecurityMenu() {
        //关闭正在等待提示
        bottomMenuFragment.dismiss();
        // Closes the second-factor sheet and hides the keyboard that was opened for code entry.
        KeyboardUtils.hideKeyboard(UserLoginActivity.this);
    }

    @Override
    public void onLoginSuccess() {
        navigateToMain();
    }

    @Override
    public void startSlideVerify(String account, String password) {
        // The callback keeps the credentials so that the slide result can be sent straight to
        // loginWithVerifyResult without reading the fields again.
        if (null == callback) {
            callback = new WeakActivityCallback(this);
        }
        callback.setCredentials(account, password);
        // Starts the slide verification with the "login" scene; its result comes back through
        // onActivityResult and the callback.
        thirdPartyLogin.startVerification(this, account, "login", callback);
    }

    @Override
    public void showSecurityVerify(int type, String title, String subTitle, String sessionId) {
        // The type picks one input: 1 for the authenticator (GA) code, 2 for SMS, 3 for email. Any
        // other value shows none of them.
        bottomMenuFragment.setCallback(new SecurityStrategyCallback2() {
            @Override
            public boolean isGaRequired() {
                return type == 1;
            }

            public boolean showGaInput() {
                return type == 1;
            }

            public boolean showSmsInput() {
                return type == 2;
            }

            public boolean showEmailInput() {
                return type == 3;
            }

            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getSubTitle() {
                return subTitle;
            }

            @Override
            public Map<String, Object> getSmsParams() {
                // The session id is sent as the token, so the SMS code is bound to this login
                // attempt; voice delivery is switched off.
                Map<String, Object> map = new HashMap<>();
                map.put("use_type", "LOGIN");
                map.put("token", sessionId);
                map.put("voice", false);
                return map;
            }

            @Override
            public Map<String, Object> getEmailParams() {
                Map<String, Object> map = new HashMap<>();
                map.put("use_type", "LOGIN");
                map.put("token", sessionId);
                return map;
            }

            @Override
            public boolean isSmsRequired() {
                return showSmsInput();
            }

            @Override
            public boolean isEmailRequired() {
                return showEmailInput();
            }

            @Override
            public void onCancelClick() {

                trackLoginClick("login_cancel");
            }

            @Override
            public void onConfirm(String cap, String phone, String mail, String ga) {

                super.onConfirm(cap, phone, mail, ga);
                // Starts the confirm spinner, which stopLoading later ends, and passes the code,
                // phone and mail values with the same session id.
                bottomMenuFragment.startConfirmAnimation();
                ((LoginPresenter) getPresenter()).loginWithVerifyCode(cap, phone, mail, sessionId);

                trackLoginClick("login_confirm");
            }

            @Override
            public void onDismissed() {
                super.onDismissed();
            }
        });
        // commitAllowingStateLoss lets the sheet be added even after the activity state has been
        // saved, instead of throwing.
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.add(bottomMenuFragment, "BottomMenuFragment");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showLoginLoading() {
        // Called by the presenter to show the same spinner that a login click starts.
        loginButton.startRotate();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_btn:
                // The spinner starts at once; the presenter then decides what follows (success,
                // captcha, slide or second-factor).
                String email = accountEdit.getText().toString();
                String passwd = passwordEdit.getText().toString();
                ((LoginPresenter) getPresenter()).login(email, passwd);
                loginButton.startRotate();
                trackLoginClick("login");
                break;
            case R.id.login_forgot_psw:
                // On the Labuan platform, password reset is a web page formatted with the language
                // header; otherwise the native reset screen opens.
                if (AppConfigUtil.isLabuanPlatform()) {
                    String url = String.format(AppConfigUtil.region, LocaleManager.getInstance().getLanguageHeader());
                    WebViewActivity.startWebView(this, url, "", "", false);
                    return;
                }

                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.login_psw_img:
                if (passwordVisible) {
                    pswToggleImg.setImageResource(R.drawable.icon_eye_close);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method moves the cursor, so it is put back at
                    // the end of the text in both branches.
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                } else {
                    pswToggleImg.setImageResource(R.drawable.icon_eye_open);
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
                break;
        }
    }

    /**
     * 更新登录按钮显示状态的方法
     */
    public void updateLoginButtonState() {
        // Either field empty or never typed disables the button before any format check.
        if (TextUtils.isEmpty(accountText) || TextUtils.isEmpty(passwordText)) {
            loginButton.setEnabled(false);
            return;
        }
        /*根据输入内容  来 确认登陆是否响应*/
        if (StringUtils.isEmailAddress(accountText.toString())
                || (StringUtils.isPhone(accountText.toString()) && accountText.toString().length() >= 5)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }

    }

    /**
     * Factory hook used by createPresenter.
     */
    protected LoginPresenter createPresenter14() {
        return new LoginPresenter();
    }

    /**
     * Factory hook used by createView; returns this activity.
     */
    protected LoginPresenter.LoginView getLoginView() {
        return this;
    }

    /**
     * 弹出图片验证码的回调
     *
     * @param image
     */
    @Override
    public void showCaptchaDialog(String image) {
        /**
         * show the Captcha Dialog
         */
        captchaDialog = new CommonCaptchaDialog(this);
        // A new dialog is built on every call, replacing any earlier reference in captchaDialog.
        captchaDialog.setTitle(getResources().getString(R.string.login_dialog_captcha_title));
        captchaDialog.setCancelText(getResources().getString(R.string.login_dialog_cancel));
        captchaDialog.setConfirmText(getResources().getString(R.string.login_dialog_confirm));
        captchaDialog.setCaptchaImage(image);
        captchaDialog.show();
        // Tapping the image asks the presenter for a new captcha, which comes back through
        // updateCaptchaImage.
        captchaDialog.getImageView().setOnClickListener(v -> ((LoginPresenter) getPresenter()).refreshCaptcha());
        // Cancelling also stops the login spinner, because no login request follows.
        captchaDialog.setCancelListener((dialog, which) -> {
            captchaDialog.dismiss();
            loginButton.animFinish();
        });
        captchaDialog.setConfirmListner((dialog, which) -> {
            //点击确定时
            String email = accountEdit.getText().toString();
            String passwd = passwordEdit.getText().toString();
            String captcha = captchaDialog.getCaptchaEdit().getText().toString();

            // Codes shorter than five characters are ignored without any message, matching the
            // watcher below that keeps confirm disabled until five characters are entered.
            if (TextUtils.isEmpty(captcha) || captcha.length() < 5) {
                return;
            }
            /**
             * login again
             */
            showLoading("", "", false);
            ((LoginPresenter) getPresenter()).loginWithCaptcha(email, passwd, captcha);
        });

        captchaDialog.getCaptchaEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only from the fifth character on, for example "abcd" disabled
                // and "abcde" enabled.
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
    public void updateCaptchaImage(Bitmap bitmap) {
        if (captchaDialog != null) {
            captchaDialog.getImageView().setImageBitmap(bitmap);
            // The old code belonged to the previous image, so it is cleared; the watcher then sees
            // length 0 and disables confirm again.
            captchaDialog.getCaptchaEdit().setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When onVerifyResult returns false, the loading animations are stopped.
        if (!thirdPartyLogin.onVerifyResult(requestCode, resultCode, data)) {
            stopLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras from the screen that relaunches this one: the name to prefill and a flag that
        // triggers the success toast.
        String email = intent.getStringExtra("login_name");
        String registerState = intent.getStringExtra("login_flag");
        // The toast appears only when the flag is exactly "register_success".
        if (!TextUtils.isEmpty(registerState) && registerState.equals("register_success")) {
            ToastUtils.showSystemLong(getResources().getString(R.string.register_success));
        }
        if (!TextUtils.isEmpty(email)) {
            // Prefills the account and moves focus to the password, the same as the stored-email
            // path in initViews.
            accountEdit.setText(email);
            passwordEdit.requestFocus();
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.setFocusable(true);
        }
    }

    /**
     * Non-null only after the agreement dialog has been shown once.
     */
    private PopupWindow agreementPopup;

    /**
     * Last reported keyboard state, starting at false; the listener reports only changes of this
     * value.
     */
    boolean keyboardShown = false;

    /*判断键盘是否弹出*/
    public void observeKeyboardVisibility(final Activity activity, final ExitStateListener listener) {
        final View activityRoot = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRoot.getWindowVisibleDisplayFrame(r);
                // The visible frame's height is compared with the decor view's height, and the gap
                // is passed on as the keyboard height.
                int visibleHeight = r.bottom - r.top;
                int totalHeight = activityRoot.getHeight();
                int keyHeight = totalHeight - visibleHeight;//减去可以显示的区域就是差值
                // The cast avoids integer division. For example, total 2000 and visible 1200 give
                // 0.6, so the keyboard counts as shown with a height of 800, while visible 1900
                // gives 0.95 and counts as hidden. A total of zero gives NaN or Infinity, which
                // counts as hidden.
                boolean isShown = (double) visibleHeight / totalHeight < 0.8;
                if (isShown != keyboardShown) {
                    listener.onStateChanged(isShown, keyHeight);
                }
                keyboardShown = isShown;
            }
        };
        activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);//全局监听 （这边没有解除掉）
    }

    @Override
    public void onBackPressed() {
        // Back first hides the keyboard. An open agreement popup is only dismissed; otherwise the
        // presenter's exitLogin handles leaving, and super is not called, so the activity does not
        // finish here by itself.
        KeyboardUtils.hideKeyboard(UserLoginActivity.this);
        if (null != agreementPopup && agreementPopup.isShowing()) {
            agreementPopup.dismiss();
        } else {
            if (!PrefUtil.getBoolean("user_config", "is_first_use")) {
            }
            ((LoginPresenter) getPresenter()).exitLogin();
        }
    }

    /**
     * Login Success  to MainPage
     */
    public void navigateToMain() {
        KeyboardUtils.hideKeyboard(this);
        // Opens the home screen through an implicit intent with the home action, and finishing
        // removes login from the back stack.
        startActivity(new Intent(TabKeys.homeKey));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any verification screen still open, so it does not outlive the login screen.
        VerifyActivity.finishVerifyUI();
    }

    public void resetLoginButton() {
        // The null check matters because the verification callback can reach here at any time.
        if (null != loginButton) {
            loginButton.animFinish();
        }
    }

    public void handleVerifyResult(String userName, String password, int result, Map<String, String> data) {
        // Result 0 only stops the spinner; any other value sends the credentials and the
        // verification data to the presenter for another login attempt.
        switch (result) {
            case 0:
                loginButton.animFinish();
                break;
            default:
                ((LoginPresenter) getPresenter()).loginWithVerifyResult(userName, password, data);
                break;
        }
    }

    /**
     * A static class holding the activity through a WeakReference, so the verification library
     * keeping this callback does not keep the activity alive. Results that arrive after the
     * activity is collected are dropped.
     */
    private static class WeakActivityCallback implements IActivityCallback {
        private WeakReference<UserLoginActivity> activityRef;
        private String userName;
        private String password;

        public WeakActivityCallback(UserLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Set before each verification starts and read back when the result arrives.
         */
        public void setCredentials(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        public void onNotifyBackPressed() {
            // Back from the verification screen only resets the login button, if the activity
            // still exists.
            UserLoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.resetLoginButton();
            }
        }

        @Override
        public void onResult(int result, Map<String, String> data) {
            // The stored credentials travel with the result, so the activity does not read them
            // from its fields.
            UserLoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleVerifyResult(userName, password, result, data);
            }
        }
    }
}
