/*
 * Shows a bottom-anchored dialog that collects up to four verification inputs (email code, SMS
 * code, GA code and password) and hands them to a SecurityStrategyCallback. The callback decides
 * which input areas are shown and required, supplies the email, phone and tip text, and receives
 * the send-code, confirm, cancel and dismiss events. Both setCallback and onViewCreated call
 * refreshView, so the callback can be set before or after the view exists. Text watchers and
 * send-code clicks update per-field lengths and requested flags, and updateConfirmButton combines
 * them to enable the confirm button. The owner drives the send links and the confirm spinner
 * through the public setters and animation methods, and onDismiss clears every input and flag so
 * the next show starts empty.
 */
package com.renbetec.account.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HostView;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.view.ProgressButton;

/**
 * A DialogFragment from the framework package rather than the support library, so it is shown
 * through android.app.FragmentManager.
 */
public class SecurityStrategyBottomMenuFragment extends DialogFragment {

    private TextView cancelText;
    private TextView emailSendView;
    private TextView smsSendView;
    private TextView titleText;
    private TextView tipsText;
    private TextView emailTitle;
    private TextView smsTitle;
    private RelativeLayout emailArea;
    private RelativeLayout smsArea;
    private RelativeLayout gaArea;
    private RelativeLayout passwordArea;
    private View emailTipsLayout;
    private ProgressButton confirmButton;

    private EditText emailInput;
    private EditText smsInput;
    private EditText gaInput;
    private EditText passwordInput;
    private ImageView passwordToggle;

    /**
     * Set when a send-code link is tapped or an auto-send fires. A required email or SMS field
     * only counts as complete once its flag is true, and onDismiss resets both flags to false.
     */
    private boolean smsRequested;
    private boolean emailRequested;
    private boolean passwordVisible;

    /**
     * Character counts copied from the text watchers, so updateConfirmButton can check the fields
     * without reading the EditTexts.
     */
    private int emailInputLength;
    private int smsInputLength;
    private int gaInputLength;
    private int passwordInputLength;
    /**
     * Null until onCreateView runs, and refreshView returns early while it is null.
     */
    private View rootView;

    /**
     * Supplies which fields are required and their display text, and receives every user action.
     * It is set through setCallback and may still be null when the view is built.
     */
    private SecurityStrategyCallback callback;

    /**
     * The attached activity, cast in onAttach and passed back to the callback with each send-code
     * request.
     */
    private HostView host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog with the custom dialog style. The title, background, animation and
        // outside-touch settings are applied later in onCreateView.
        return new Dialog(getActivity(), R.style.DialogFragmentStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, which DialogFragment
        // does only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.menu_animation);
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_security_bottom_menu, container, false);
        rootView = view;

        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        // Closes the dialog and then reports the cancel to the callback. The dismiss path
        // separately resets the inputs and fires onDismissed.
        cancelText.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancelClick();
            }
        });

        emailArea = (RelativeLayout) view.findViewById(R.id.rl_email_area);
        smsArea = (RelativeLayout) view.findViewById(R.id.rl_sms_area);
        gaArea = (RelativeLayout) view.findViewById(R.id.rl_ga_area);
        passwordArea = (RelativeLayout) view.findViewById(R.id.rl_pw_area);

        emailTitle = (TextView) view.findViewById(R.id.tv_email_input_title);
        smsTitle = (TextView) view.findViewById(R.id.tv_sms_input_title);

        emailInput = (EditText) view.findViewById(R.id.et_email_input);
        smsInput = (EditText) view.findViewById(R.id.et_sms_input);
        gaInput = (EditText) view.findViewById(R.id.et_ga_input);
        passwordInput = (EditText) view.findViewById(R.id.login_psw_edit);

        View emailDiv = view.findViewById(R.id.v_email_divider);
        View smsDiv = view.findViewById(R.id.v_sms_divider);
        View gaDiv = view.findViewById(R.id.v_ga_divider);
        View pwDiv = view.findViewById(R.id.v_pw_divider);

        confirmButton = (ProgressButton) view.findViewById(R.id.btn_action);
        smsSendView = (TextView) view.findViewById(R.id.tv_sms_send);
        emailSendView = (TextView) view.findViewById(R.id.tv_email_send);
        passwordInput.setTypeface(Typeface.DEFAULT);

        passwordToggle = (ImageView) view.findViewById(R.id.login_psw_img);
        emailTipsLayout = view.findViewById(R.id.ll_email_tips);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);

        titleText = (TextView) view.findViewById(R.id.security_title);

        emailInput.setTypeface(Typeface.DEFAULT);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is stored before updateConfirmButton runs, so the enable check sees
                // the new value.
                emailInputLength = s.length();
                updateConfirmButton();
                // Non-empty text switches to bold and empty text goes back to the normal face. The
                // isBold check stops the typeface from being reset on every keystroke once it is
                // already bold.
                if (emailInputLength > 0) {
                    Typeface typeface = emailInput.getTypeface();
                    boolean bold = typeface.isBold();
                    if (!bold) {
                        emailInput.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else if (emailInputLength == 0) {
                    emailInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        smsInput.setTypeface(Typeface.DEFAULT);
        // Uses the same length tracking and bold switching as the email field.
        smsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                smsInputLength = s.length();
                updateConfirmButton();
                if (smsInputLength > 0) {
                    Typeface typeface = smsInput.getTypeface();
                    boolean bold = typeface.isBold();
                    if (!bold) {
                        smsInput.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else if (smsInputLength == 0) {
                    smsInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        gaInput.setTypeface(Typeface.DEFAULT);
        // Uses the same length tracking and bold switching as the email field.
        gaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                gaInputLength = s.length();
                updateConfirmButton();
                if (gaInputLength > 0) {
                    Typeface typeface = gaInput.getTypeface();
                    boolean bold = typeface.isBold();
                    if (!bold) {
                        gaInput.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else if (gaInputLength == 0) {
                    gaInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        // Each field's divider takes the highlight color while the field has focus and the normal
        // divider color otherwise.
        emailInput.setOnFocusChangeListener((v, hasFocus) -> {
            emailDiv.setBackgroundResource(hasFocus ? R.color.global_button_end_color : R.color.global_divider_color);
        });

        smsInput.setOnFocusChangeListener((v, hasFocus) -> {
            smsDiv.setBackgroundResource(hasFocus ? R.color.global_button_end_color : R.color.global_divider_color);
        });

        gaInput.setOnFocusChangeListener((v, hasFocus) -> {
            gaDiv.setBackgroundResource(hasFocus ? R.color.global_button_end_color : R.color.global_divider_color);
        });

        passwordInput.setOnFocusChangeListener((v, hasFocus) -> {
            pwDiv.setBackgroundResource(hasFocus ? R.color.global_button_end_color : R.color.global_divider_color);
        });

        // Marks SMS as requested before asking the callback to send, so a filled SMS field can
        // enable confirm right away. The callback gets this fragment so it can call
        // setSmsSendState back.
        smsSendView.setOnClickListener(v -> {
            smsRequested = true;
            updateConfirmButton();
            if (this.callback != null) {
                this.callback.onSendSmsCode(this, this.host);
            }
        });

        // This mirrors the SMS link: the email requested flag is set first, then the callback is
        // asked to send.
        emailSendView.setOnClickListener(v -> {
            emailRequested = true;
            updateConfirmButton();
            if (this.callback != null) {
                this.callback.onSendEmailCode(this, this.host);
            }
        });

        // Trims all four inputs and runs validateInputs. The codes and password reach onConfirm
        // only if every non-empty code passes.
        confirmButton.setOnClickListener(v -> {
            // Hides the soft keyboard before validation, so any error toast is not covered.
            KeyboardUtils.hideKeyboard(getActivity());
            String emailCode = emailInput.getText().toString().trim();
            String smsCode = smsInput.getText().toString().trim();
            String gaCode = gaInput.getText().toString().trim();
            String psw = passwordInput.getText().toString().trim();
            if (!validateInputs(emailCode, smsCode, gaCode, psw)) {
                return;
            }
            this.callback.onConfirm(emailCode, smsCode, gaCode, psw);
        });

        // Switches the password between masked and plain display and swaps the eye icon to match.
        // passwordVisible starts false.
        passwordToggle.setOnClickListener(v -> {
            if (passwordVisible) {
                passwordToggle.setImageResource(R.drawable.icon_eye_close);
                passwordVisible = false;
                passwordInput.setTransformationMethod(
                        PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after the display mode changes.
                passwordInput.setSelection(
                        passwordInput.getText().toString().length());
            } else {
                passwordToggle.setImageResource(R.drawable.icon_eye_open);
                passwordVisible = true;
                passwordInput.setTransformationMethod(
                        HideReturnsTransformationMethod.getInstance());
                passwordInput.setSelection(
                        passwordInput.getText().toString().length());
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordInputLength = s.length();
                updateConfirmButton();
                // The password field shows bold through fake-bold on its paint, instead of
                // swapping typefaces as the other fields do.
                TextPaint tp = passwordInput.getPaint();
                if (s.length() > 0) {
                    tp.setFakeBoldText(true);
                } else {
                    tp.setFakeBoldText(false);
                }
            }
        });

        // Stretch the dialog to the full screen width and anchor it to the bottom
        view.post(() -> {
            // This block is posted, so it runs after the view is attached. The dialog may already
            // be gone by then, hence the null check. The width becomes the display width in pixels
            // and the current height is kept.
            if (getDialog() != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                params.gravity = Gravity.BOTTOM;
                getDialog().getWindow().setAttributes(params);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the callback's settings now that the views exist. This covers a callback that
        // was set before the view was created.
        refreshView();
    }

    /**
     * Returns false and shows a toast naming the field for the first non-empty code whose trimmed
     * length is not 6. For example, an SMS code of "12345" fails with the SMS title. Empty codes
     * are not rejected here, because emptiness of required fields is handled by the button's
     * enabled state. The password is not checked.
     */
    private boolean validateInputs(String emailCode, String smsCode, String gaCode, String psw) {

        if (!TextUtils.isEmpty(emailCode) && emailCode.length() != 6) {
            String title = getString(R.string.title_email);
            ToastUtils.showCustomShort(getString(R.string.setting_check_code_error, title));
            return false;
        }

        if (!TextUtils.isEmpty(smsCode) && smsCode.length() != 6) {
            String title = getString(R.string.title_sms);
            ToastUtils.showCustomShort(getString(R.string.setting_check_code_error, title));
            return false;
        }

        if (!TextUtils.isEmpty(gaCode) && gaCode.length() != 6) {
            String title = getString(R.string.title_ga);
            ToastUtils.showCustomShort(getString(R.string.setting_check_code_error, title));
            return false;
        }

        return true;
    }

    // Enabled only when every required input is filled and every required code has been requested
    private void updateConfirmButton() {

        // Without a callback the requirements are unknown, so the button keeps its current state.
        if (this.callback == null) {
            return;
        }
        boolean isEmailEnough = true;
        boolean isSmsEnough = true;
        boolean isGAEnough = true;
        boolean isPsEnough = true;
        // Email counts as complete only when it has at least one character and a send has been
        // requested. For example, typing six digits without tapping send leaves confirm disabled.
        // SMS follows the same rule below.
        if (this.callback.isEmailRequired()) {
            if (this.emailInputLength <= 0) {
                isEmailEnough = false;
            }
            if (this.callback.isEmailRequired() && !this.emailRequested) {
                isEmailEnough = false;
            }
        }
        if (this.callback.isSmsRequired()) {
            if (this.smsInputLength <= 0) {
                isSmsEnough = false;
            }
            if (this.callback.isSmsRequired() && !this.smsRequested) {
                isSmsEnough = false;
            }
        }
        // GA and password have no send step, so they only need non-empty text.
        if (this.callback.isGaRequired()) {
            if (this.gaInputLength <= 0) {
                isGAEnough = false;
            }
        }
        if (this.callback.isPasswordRequired()) {
            if (this.passwordInputLength <= 0) {
                isPsEnough = false;
            }
        }
        boolean enableConfirmButton = isEmailEnough && isSmsEnough && isGAEnough && isPsEnough;
        confirmButton.setEnabled(enableConfirmButton);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attached Context must implement HostView, otherwise this cast throws
        // ClassCastException.
        this.host = (HostView) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Attaches the disappear animation to the root view as the fragment stops.
        Animation mHiddenAction = AnimationUtils.loadAnimation(
                getActivity(),
                R.anim.menu_disappear);

        getView().setAnimation(mHiddenAction);
        super.onStop();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The remove and show transactions are committed in that order. Any exception from either
        // is logged and swallowed, so a failed show leaves no dialog rather than crashing.
        try {
            // Drop a previous instance before showing again
            manager
                    .beginTransaction()
                    .remove(this)
                    .commit();
            super.show(manager, tag);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The requested flags are cleared before the fields, so the text watchers triggered by
        // setText("") reset the lengths to 0 and recompute the button with both flags off. The
        // callback then hears onDismissed followed by afterDismissed.
        super.onDismiss(dialog);
        this.smsRequested = false;
        this.emailRequested = false;
        this.emailInput.setText("");
        this.smsInput.setText("");
        this.gaInput.setText("");
        this.passwordInput.setText("");
        if (this.callback != null) {
            this.callback.onDismissed();
            this.callback.afterDismissed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets the caller enable or disable the SMS link and recolor it to match. A null or empty text
     * keeps the current label.
     */
    public void setSmsSendState(boolean enable, String text) {
        this.smsSendView.setEnabled(enable);
        this.smsSendView.setTextColor(enable ? getResources().getColor(R.color.security_copy_link) : getResources().getColor(R.color.global_secondary_bg_color));
        if (!TextUtils.isEmpty(text)) {
            this.smsSendView.setText(text);
        }
    }

    public void setCallback(SecurityStrategyCallback callback) {
        this.callback = callback;
        refreshView();
    }

    /**
     * Returns early until both a callback and the inflated view exist. Otherwise it pushes the
     * callback's requirements into the area visibility, titles and tips, and starts any auto-send.
     * Each call that passes the check posts a new auto-send request.
     */
    private void refreshView() {
        if (this.callback == null || rootView == null) {
            return;
        }

        // A SecurityStrategyCallback2 may supply its own title. The isLabuanPlatform check below
        // runs afterwards and overrides that title when a password is required.
        if (callback instanceof SecurityStrategyCallback2 && ((SecurityStrategyCallback2) callback).getTitle() != null) {
            titleText.setText(((SecurityStrategyCallback2) callback).getTitle());
        }
        if (AppConfigUtil.isLabuanPlatform() && callback.isPasswordRequired()) {
            titleText.setText(getResources().getString(R.string.security_title_global));
        }

        emailArea.setVisibility(this.callback.isEmailRequired() ? View.VISIBLE : View.GONE);
        smsArea.setVisibility(this.callback.isSmsRequired() ? View.VISIBLE : View.GONE);
        gaArea.setVisibility(this.callback.isGaRequired() ? View.VISIBLE : View.GONE);
        passwordArea.setVisibility(this.callback.isPasswordRequired() ? View.VISIBLE : View.GONE);

        // The email and phone labels show the callback's address and number only for required
        // fields, and are empty otherwise.
        emailTitle.setText(this.callback.isEmailRequired() ? this.callback.getEmail() : "");
        smsTitle.setText(this.callback.isSmsRequired() ? this.callback.getPhone() : "");

        boolean shouldShowTips = false;
        // The tip area is shown when there is a custom tip, an email field or the GA tip.
        if (this.callback.hasTip() || this.callback.isEmailRequired() || this.callback.isGaTipShown()) {
            shouldShowTips = true;
        }

        if (shouldShowTips) {
            emailTipsLayout.setVisibility(View.VISIBLE);
        } else {
            emailTipsLayout.setVisibility(View.GONE);
        }

        // getString needs an attached fragment. The first matching branch wins: the GA tip, then
        // the custom tip followed by the email tip on a new line, then the email tip alone, then
        // the custom tip alone.
        if (isAdded()) {
            if (this.callback.isGaTipShown()) {
                tipsText.setText(getString(R.string.login_ga_tips));
            } else if (this.callback.hasTip() && this.callback.isEmailRequired()) {
                tipsText.setText(String.format("%s\n%s", this.callback.getTip(), getString(R.string.verification_email_tip)));
            } else if (this.callback.isEmailRequired()) {
                tipsText.setText(getString(R.string.verification_email_tip));
            } else if (this.callback.hasTip()) {
                tipsText.setText(this.callback.getTip());
            }
        }

        // Auto-send is posted to run after the current pass. It sets the requested flag but does
        // not call updateConfirmButton, so the button is recomputed on the next text change or
        // send click.
        if (this.callback.isSmsAutoSend()) {
            smsSendView.post(() -> {
                smsRequested = true;
                this.callback.onSendSmsCode(this, this.host);
            });
        }

        if (this.callback.isEmailAutoSend()) {
            emailSendView.post(() -> {
                emailRequested = true;
                this.callback.onSendEmailCode(this, this.host);
            });
        }
    }

    /**
     * Same as setSmsSendState, for the email link.
     */
    public void setEmailSendState(boolean enable, String text) {
        this.emailSendView.setEnabled(enable);
        this.emailSendView.setTextColor(enable ? getResources().getColor(R.color.security_copy_link) : getResources().getColor(R.color.global_secondary_bg_color));
        if (!TextUtils.isEmpty(text)) {
            this.emailSendView.setText(text);
        }
    }

    /**
     * Ends the rotating progress on the confirm button. It does nothing before the view is
     * inflated.
     */
    public void stopConfirmAnimation() {
        if (confirmButton!=null){
            confirmButton.animFinish();
        }
    }

    /**
     * Starts the rotating progress on the confirm button, typically while a confirm request is
     * running. It does nothing before the view is inflated.
     */
    public void startConfirmAnimation() {
        if (confirmButton != null) {
            confirmButton.startRotate();
        }
    }

}
