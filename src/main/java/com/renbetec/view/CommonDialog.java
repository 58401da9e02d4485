/*
 * A configurable alert dialog. Callers store its title, message, button labels, confirm color,
 * message gravity, click listeners and single-button mode through setters. Those values reach the
 * views only when show() runs refreshView, after super.show() has created the dialog, which calls
 * onCreate on the first show. Setter calls made while the dialog is already showing take effect
 * only at the next show(). Button clicks never dismiss the dialog themselves; each click goes to
 * the matching listener along with the dialog and a which code.
 */
package com.renbetec.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbetec.R;

public class CommonDialog extends Dialog {
    private boolean isSingButton;
    private String mTitle;
    private String mMessage;
    private String mCancelText;
    private String mConfirmText;

    /**
     * Zero counts as unset, so the layout's own text color stays unless a nonzero color is given.
     */
    private int mConfirmBtnColor;
    /**
     * -1 counts as unset, leaving the message view's gravity as the layout defines it.
     */
    private int mMessageGravity = -1;
    private CommonDialogClickListener mCancelListener;
    private CommonDialogClickListener mConfirmListener;

    private TextView mDialogTitleTv;
    private TextView mDialogMessageTv;
    private Button mDialogConfirmBtn;
    private Button mDialogCancelBtn;
    private View mDialogBtnDivider;

    public interface CommonDialogClickListener {
        void onCommonDialogClick(Dialog dialog, int which);
    }

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog_DayTheme);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_dialog);
        // Only outside touches are blocked from closing the dialog; the buttons close it only if
        // their listeners dismiss it.
        setCanceledOnTouchOutside(false);

        initView();
        addEvent();
    }

    private void initView() {
        mDialogTitleTv = findViewById(R.id.dialog_title_tv);
        mDialogMessageTv = findViewById(R.id.dialog_message_tv);
        mDialogConfirmBtn = findViewById(R.id.dialog_confirm_btn);
        mDialogCancelBtn = findViewById(R.id.dialog_cancel_btn);
        mDialogBtnDivider = findViewById(R.id.dialog_btn_divider);
    }

    private void addEvent() {
        // The cancel button reports BUTTON_NEGATIVE. With no listener set, a click does nothing
        // and the dialog stays open.
        mDialogCancelBtn.setOnClickListener(view -> {
            if (mCancelListener != null) {
                mCancelListener.onCommonDialogClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        mDialogConfirmBtn.setOnClickListener(view -> {
            if (mConfirmListener != null) {
                mConfirmListener.onCommonDialogClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
            }

        });
    }

    @Override
    public void show() {
        // super.show() must come first, because it runs onCreate, which looks up the views that
        // refreshView writes to.
        super.show();
        refreshView();
    }

    private void refreshView() {
        // A null or empty title hides the title view instead of showing a blank line.
        if (TextUtils.isEmpty(mTitle)) {
            mDialogTitleTv.setVisibility(View.GONE);
        } else {
            mDialogTitleTv.setVisibility(View.VISIBLE);
            mDialogTitleTv.setText(mTitle);
        }

        // An empty message leaves the earlier text in place. For example, setMessage("A"), show(),
        // setMessage(""), show() still displays "A".
        if (!TextUtils.isEmpty(mMessage)) {
            mDialogMessageTv.setText(mMessage);
        }
        if (mMessageGravity != -1) {
            mDialogMessageTv.setGravity(mMessageGravity);
        }
        if (!TextUtils.isEmpty(mCancelText)) {
            mDialogCancelBtn.setText(mCancelText);
        }
        if (!TextUtils.isEmpty(mConfirmText)) {
            mDialogConfirmBtn.setText(mConfirmText);
        }
        if (mConfirmBtnColor != 0) {
            mDialogConfirmBtn.setTextColor(mConfirmBtnColor);
        }
        // Single-button mode hides the cancel button and its divider. Turning the mode off makes
        // both visible again on the next show().
        if (isSingButton) {
            mDialogCancelBtn.setVisibility(View.GONE);
            mDialogBtnDivider.setVisibility(View.GONE);
        } else {
            mDialogCancelBtn.setVisibility(View.VISIBLE);
            mDialogBtnDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmBtnColor(int confirmBtnColor) {

        mConfirmBtnColor = confirmBtnColor;
    }

    /**
     * Set the title using the given resource id.
     *
     * @param titleId the resource id of the title
     */
    @Override
    public void setTitle(int titleId) {
        // The string is resolved from the dialog's context as soon as this is called, not at
        // display time.
        mTitle = getContext().getString(titleId);
    }

    /**
     * Set the title displayed in the {@link Dialog}.
     *
     * @param title The title to display in the dialog.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessageGravity(int messageGravity) {
        mMessageGravity = messageGravity;
    }

    public void setMessage(int idMsg) {
        mMessage = getContext().getString(idMsg);
    }

    public void setCancelText(String cancelText) {
        mCancelText = cancelText;
    }

    public void setCancelText(int idCancel) {
        mCancelText = getContext().getString(idCancel);
    }

    public void setConfirmText(String confirmText) {
        mConfirmText = confirmText;
    }

    public void setConfirmText(int idConfirm) {
        mConfirmText = getContext().getString(idConfirm);
    }

    public void setCancelListener(CommonDialogClickListener listener) {
        mCancelListener = listener;
    }

    public void setConfirmListner(CommonDialogClickListener listener) {
        mConfirmListener = listener;
    }

    public void setIsSingleButton(boolean isSingleButton) {
        this.isSingButton = isSingleButton;
    }
}
