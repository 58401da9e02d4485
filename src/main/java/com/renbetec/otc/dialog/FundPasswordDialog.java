/*
 * Shows a full-width dialog pinned to the bottom of the screen that collects a fund password and
 * hands it to a listener the caller supplies. onCreate inflates the layout, then initViews looks
 * up the views and initListeners wires them, so the view fields stay null until the dialog is
 * first created. The OK button is enabled only while the field has text. On click it hides the
 * keyboard and passes the plain text to the ConfirmListener, leaving the dialog open. The cancel
 * button closes the dialog and then notifies the CancelListener, and setLoading lets the caller
 * show a loading overlay and block cancelling while its own work runs.
 */
package com.renbetec.otc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.renbetec.R;
import com.renbetec.app.device.DeviceInfo;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.view.ClearEditText;

public class FundPasswordDialog extends Dialog implements View.OnFocusChangeListener {
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;
    private View loadingLayout;

    private ClearEditText passwordEditText;

    public void setOnConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public FundPasswordDialog(@NonNull Context context) {
        this(context, com.renbetec.R.style.OrderDialog);
    }

    public FundPasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(com.renbetec.R.layout.otc_dialog_fund_pwd);

        WindowManager.LayoutParams params = window.getAttributes();
        // The screen width is written into the window attributes after setContentView, so the
        // dialog spans the full screen width rather than the theme's default width.
        params.width = ScreenUtils.getScreenWidth();
        window.setAttributes(params);

        initViews();
        initListeners();
    }

    private void initListeners() {
        passwordEditText.addTextChangedListener(new PlaceOrderDialog.EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The enabled state follows only whether the field is empty; the click handler
                // checks emptiness again and shows a toast, because before the first edit the
                // button's state comes from the layout.
                findViewById(com.renbetec.R.id.pwd_btn_ok).setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });
        passwordEditText.setOnFocusChangeListener(this);
        findViewById(com.renbetec.R.id.pwd_btn_ok).setOnClickListener(v -> {
            if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                ToastUtils.showCustomLong(com.renbetec.R.string.otc_fund_pwd_not_empty);
                return;
            }
            // The keyboard is hidden before the listener runs, subject to the device check inside
            // hideKeyboard.
            hideKeyboard(passwordEditText);
            if (confirmListener != null) {
                confirmListener.onConfirm(passwordEditText.getText().toString());
            }
        });
        findViewById(com.renbetec.R.id.pwd_btn_cancel).setOnClickListener(v -> {
            // Dismiss runs before the callback, so the listener sees a dialog that is already
            // closed.
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
    }

    private void initViews() {
        passwordEditText = (ClearEditText) findViewById(com.renbetec.R.id.pwd_edit_text);
        loadingLayout = findViewById(com.renbetec.R.id.loading_layout);
    }

    public void setLoading(boolean show) {
        // While loading, back press and outside taps cannot cancel the dialog; passing false makes
        // it cancelable again.
        setCancelable(!show);
        ViewUtils.setVisibleOrGone(loadingLayout, show);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The id check limits forwarding to the password field, whose focus changes are passed on
        // to ClearEditText's own onFocusChange handler.
        if (view.getId() == com.renbetec.R.id.pwd_edit_text) {
            passwordEditText.onFocusChange(view, b);
        }
    }

    private void hideKeyboard(View window) {
        // The keyboard is hidden only on Huawei devices at API level 27 or above; on every other
        // device this method does nothing.
        if (DeviceInfo.isHuaweiDevice()) {
            if (Build.VERSION.SDK_INT >= 27) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(window.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * This overloads Dialog's own setOnCancelListener with a different parameter type; the
     * listener stored here fires only from the cancel button, not on back press or outside taps.
     */
    public void setOnCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm(String password);
    }
}
