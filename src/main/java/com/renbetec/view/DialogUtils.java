/*
 * Builds and shows the app's modal dialogs through static helpers that inflate a layout or use
 * AlertDialog.Builder, fill in text, style the buttons and pass taps to listeners supplied by the
 * caller. Helpers that restyle the built-in AlertDialog buttons look them up only after show(),
 * because AlertDialog creates those buttons when it is first shown. Helpers with their own button
 * layouts create the Dialog first, so each click listener can hand that same Dialog to a
 * CommonDialogClickListener with 1 for confirm and 0 for cancel; the listener decides whether to
 * dismiss. The only state shared between calls is the static margin dialog, which makes
 * showMarginDialog build and show at most one dialog.
 */
package com.renbetec.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.constants.ApiConstants;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.otc.ui.OtcOrderBuyDetailActivity;
import com.renbetec.otc.ui.OtcOrderDetailSellerActivity;
import com.renbetec.trade.bean.HadaxAllowBean;
import com.renbetec.trade.ui.MarginRiskRateView;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @func 对话框工具类
 */
public class DialogUtils {
    /**
     * 保证金协议dialog，只创建一次
     */
    private static Dialog mDialog;
    public static PopupWindow popupWindow = null;

    /**
     * Shows a non-cancelable notice with a partly colored message, two buttons that report to
     * btnClick, and a message area that opens the leverage risk page in a WebViewActivity when
     * tapped. Both buttons also close the dialog through AlertDialog's default handling after the
     * callback returns.
     */
    public static void showCheckLeverDialog(final Context context, String positive, String negative, BtnClick_callback btnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        TextView dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);

        // The colored range is fixed character offsets into the localized string (start inclusive,
        // end exclusive), so it has to match that string's wording; setSpan throws
        // IndexOutOfBoundsException if the text is shorter than the end offset.
        SpannableStringBuilder builder1 = new SpannableStringBuilder(context.getString(R.string.string_first_leverage));
        // English text uses offsets 22 to 49; every other locale falls to the 22 to 32 range.
        if(ContextUtils.isEnglish(context)){

            builder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.color_568eff)),22,49,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            builder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.color_568eff)),22,32,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The negative callback always receives an empty string here, because the callback type
        // takes a message that this dialog has none of.
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnClick.onNagetiveBtnClick("");
            }
        }).setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnClick.onPositiveBtnClick();
            }
        });
        // The listener sits on the whole inflated view rather than only the colored span, so a tap
        // anywhere in the message area opens the page while the dialog stays on screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startWebView(context, ApiConstants.LEVERAGE_RISK_URL, context.getResources().getString(R.string.leverage_risk), context.getResources().getString(R.string.head_return), false);
            }
        });
        dialogMessage.setText(builder1);

        builder.setView(view);
        // With cancel off, back presses and outside touches are ignored, so the user has to pick
        // one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same pattern as the leverage notice, with a title and a different agreement page: the
     * colored part of the message marks the agreement, and tapping the message area opens it in a
     * WebViewActivity.
     */
    public static void showPlanTradeOpenDialog(final Context context, String positive, String negative, BtnClick_callback btnClick) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        final TextView dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
        SpannableStringBuilder builder1 = new SpannableStringBuilder(context.getString(R.string.trade_use_agreement));
        // English colors offsets 25 to 57, other locales 9 to 19; both ranges index into the
        // localized agreement string and have to stay within its length.
        if(ContextUtils.isEnglish(context)){
            builder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.dialog_btn_color)),25,57,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            builder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.dialog_btn_color)),9,19,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setTitle(R.string.start_planning_commission)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnClick.onNagetiveBtnClick("");
            }
        }).setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnClick.onPositiveBtnClick();
            }
        }).setView(view).setCancelable(false);
        // The view is passed to setView before this listener is attached; this still works because
        // the builder keeps the same View instance.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startWebView(context, ApiConstants.STRATEGY_AGREEMENT_URL, context.getResources().getString(R.string.strategy_trading_agreement), context.getResources().getString(R.string.head_return), false);
            }
        });
        dialogMessage.setText(builder1);
        builder.show();
    }

    /**
     * Shows a single-button, non-cancelable notice whose message is gray with one part drawn black
     * and bold; only the positive button exists, so the callback's negative method is never
     * reached from here.
     */
    public static void showVideoAuthSixty(final Context context, String positive, final DialogClickListener mCallback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        final TextView dialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
        SpannableStringBuilder builder1 = new SpannableStringBuilder( context.getString(R.string.video_auth_sixty_hint1));
        // The whole text gets the secondary color first, and the spans below then override it for
        // the highlighted part.
        dialogMessage.setTextColor(ContextCompat.getColor(context,R.color.global_secondary_text_color));
        // This helper tests for Chinese, not English: Chinese uses offsets 52 to 56, and every
        // other locale, English included, uses 176 to 191.
        if(ContextUtils.isChinese(context)){
            builder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.text_black)),52,56,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Color and bold are applied over the same range, so the highlighted part is both
            // black and bold.
            builder1.setSpan(new StyleSpan(Typeface.BOLD),52,56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else{
            builder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.text_black)),176,191,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(new StyleSpan(Typeface.BOLD),176,191, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The lambda passes the dialog and the button index straight through to the caller.
        builder.setPositiveButton(positive,(dialog, which) -> {mCallback.onPositiveBtnClick(dialog, which);}).setView(view).setCancelable(false);
        dialogMessage.setText(builder1);
        builder.show();
    }

    /**
     * Shows a non-cancelable AlertDialog with a plain title and message and one colored positive
     * button.
     */
    public static void showOneButtonDialog(final Context context, String title, String message,
                                           String positive, DialogInterface.OnClickListener positiveListener) {

        // The negative button gets an empty label; AlertDialog hides a button whose label is
        // empty, so only the positive button appears.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme).setTitle(title).setMessage(message).setNegativeButton("", null).setPositiveButton(positive, positiveListener).setCancelable(false).show();
        // getButton returns null before show(), which is why the coloring happens after the
        // chained show() call.
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.hb_cloud_primary_color));
    }

    /**
     * Same as showOneButtonDialog, but the caller supplies ready-made views for the title area and
     * the body instead of strings.
     */
    public static void showOneButtonDialogWithCustomTitle(final Context context, View title,View message,
                                           String positive, DialogInterface.OnClickListener positiveListener) {

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme)
                .setCustomTitle(title)
                .setView(message)
                .setNegativeButton("", null)
                .setPositiveButton(positive, positiveListener).setCancelable(false).show();
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.hb_cloud_primary_color));
    }

    /**
     * Shows a non-cancelable tip from a fixed layout; its only button closes the dialog and then
     * finishes the given Activity, so the screen behind it goes away as well.
     */
    public static void showWebVerifyDialog(final Activity activity) {
      AlertDialog.Builder builder= new AlertDialog.Builder(activity, R.style.CustomDialog_DayTheme);
      View view = LayoutInflater.from(activity).inflate(R.layout.layout_new_advance_vertification_tip_dialog,null);
      builder.setView(view);
      AlertDialog alertDialog =  builder.setNegativeButton("", null)
        .setPositiveButton(activity.getResources().getString(R.string.otc_button_ok), (dialog, which) -> {
            // Dismissing before finish() lets the dialog close while its window is still attached
            // to a live activity.
            dialog.dismiss();
            activity.finish();
        }).setCancelable(false).show();
        Button btn_positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(activity.getResources().getColor(R.color.hb_cloud_primary_color));
    }

    /**
     * Shows a non-cancelable tip whose body text is set from the message argument; the OK button
     * only closes it and calls back to no one.
     */
    public static void showWebTipsDialog(final Context context,String message) {
      AlertDialog.Builder builder= new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
      View view = LayoutInflater.from(context).inflate(R.layout.layout_web_deposit_tip_dialog,null);
      TextView tips = view.findViewById(R.id.web_tips_dialog_message);
      tips.setText(message);
      builder.setView(view);
        final AlertDialog alertDialog = builder.setNegativeButton("", null)
        .setPositiveButton(context.getResources().getString(R.string.otc_button_ok), (dialog, which) -> {
            dialog.dismiss();
        }).setCancelable(false).show();
        Button btn_positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.hb_cloud_primary_color));
    }

    /**
     * Shows a two-button message dialog; the callback may be null, in which case either button
     * just closes the dialog. The back key can still cancel it, because only outside touches are
     * turned off.
     */
    public static void showTwoButtonDialog(final Context context, String title, String message,
                                           String negative, String positive, final DialogClickListener mCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        TextView mDialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
        // Each lambda checks mCallback for null on its own, so passing null is allowed and both
        // buttons then only dismiss.
        builder.setView(view).setNegativeButton(negative, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onNegativeBtnClick(dialog, which);
                    }
                }).setPositiveButton(positive, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onPositiveBtnClick(dialog, which);
                    }
                });
        mDialogMessage.setText(message);

        // With an empty or null title the builder gets no title and the dialog shows no title
        // area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        AlertDialog dialog = builder.show();
        // Set on the shown dialog; cancelable stays at its default here, unlike
        // showTwoButtonDialogOther.
        dialog.setCanceledOnTouchOutside(false);
        // The positive button is highlighted and the negative one drawn in the primary text color,
        // both bold; these lookups only work after show().
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.to_do_color));
        btn_positive.setTypeface(Typeface.DEFAULT_BOLD);
        Button btn_negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_negative.setTextColor(context.getResources().getColor(R.color.baseColorPrimaryText));
        btn_negative.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Same dialog as showTwoButtonDialog, except that it also blocks the back key and returns the
     * dialog so the caller can dismiss or inspect it later.
     */
    public static AlertDialog showTwoButtonDialogOther(final Context context, String title, String message,
                                           String negative, String positive, final DialogClickListener mCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        final TextView mDialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
        builder.setView(view).setNegativeButton(negative, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onNegativeBtnClick(dialog, which);
                    }
                }).setPositiveButton(positive, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onPositiveBtnClick(dialog, which);
                    }
                });
        mDialogMessage.setText(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.to_do_color));
        btn_positive.setTypeface(Typeface.DEFAULT_BOLD);
        Button btn_negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_negative.setTextColor(context.getResources().getColor(R.color.baseColorPrimaryText));
        btn_negative.setTypeface(Typeface.DEFAULT_BOLD);
        // Turning cancel off after show() still applies, so neither back nor an outside touch
        // closes this dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Wraps a caller-built view in an AlertDialog with two bold buttons; the listeners are handed
     * to AlertDialog directly, and the dialog closes after either of them runs.
     */
    public static void showTwoButtonDialogWithCustomView(final Context context, View view,
                                                         String negative, String positive,
                                                         DialogInterface.OnClickListener negativeListener,
                                                         DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        builder.setView(view).setNegativeButton(negative, negativeListener).setPositiveButton(positive, positiveListener);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.color_007EE0));
        btn_positive.setTypeface(Typeface.DEFAULT_BOLD);
        Button btn_negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_negative.setTextColor(context.getResources().getColor(R.color.baseColorPrimaryText));
        btn_negative.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Single-button variant of the custom-view dialog; outside touches are ignored but the back
     * key can still cancel it.
     */
    public static void showOneButtonWithCustomView(final Context context, View view,
                                                         String positive,
                                                         DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        builder.setView(view).setPositiveButton(positive, positiveListener);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.color_007EE0));
        btn_positive.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Shows a text input dialog that returns the entered text through KEY_MESSAGE_CALLBACK and
     * stays open while the field is empty. The mCallback parameter is not used by this method.
     */
    public static AlertDialog showInputDialog(final Context context, String title, String negative, String positive, final DialogClickListener mCallback, final CallbackMessage KEY_MESSAGE_CALLBACK) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_message, null);
        final ClearEditText editText = (ClearEditText) view.findViewById(R.id.dialog_edit_text);
        final TextView dialogEditTips = (TextView) view.findViewById(R.id.dialog_edit_text_tips);
        // Hides the warning under the field as soon as the user types anything, so it is shown
        // only between an empty submit and the next edit.
        editText.setOnTextChangedListener((s, start, before, count) -> {if (!TextUtils.isEmpty(s)) dialogEditTips.setVisibility(View.GONE);});

        // Both buttons get null listeners here; the negative one then only dismisses, and the
        // positive one is replaced below.
        builder.setView(view).setNegativeButton(negative, null).setPositiveButton(positive, null);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);

        final AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.to_do_color));
        btn_positive.setTypeface(Typeface.DEFAULT_BOLD);
        Button btn_negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_negative.setTextColor(context.getResources().getColor(R.color.baseColorPrimaryText));
        btn_negative.setTypeface(Typeface.DEFAULT_BOLD);

        // Replacing the positive button's click listener after show() skips AlertDialog's
        // automatic dismiss, so an empty submit keeps the dialog open and shows the warning. With
        // text such as "abc", the callback gets "abc" and the dialog closes.
        btn_positive.setOnClickListener(v -> {
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        dialogEditTips.setVisibility(View.VISIBLE);
                    } else {
                        // The text is read again at click time, and the callback runs before
                        // dismiss, so the dialog is still showing while it executes.
                        KEY_MESSAGE_CALLBACK.callBack(editText.getText().toString());
                        dialog.dismiss();
                    }
                });

        return dialog;
    }

    /**
     * Shows a two-button message dialog with a checkbox that enables or disables the positive
     * button and changes its color; the returned dialog lets the caller read it later.
     */
    public static AlertDialog showCheckboxDialog(final Context context, String title, String message,
                                                 String negative, String positive, final DialogClickListener mCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_checkbox_message, null);
        final TextView mDialogMessage = (TextView) view.findViewById(R.id.dialogMessage);
        final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);

        builder.setView(view).setNegativeButton(negative, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onNegativeBtnClick(dialog, which);
                    }
                }).setPositiveButton(positive, (dialog, which) -> {
                    if (mCallback != null) {
                        mCallback.onPositiveBtnClick(dialog, which);
                    }
                });
        mDialogMessage.setText(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        Button btn_positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(context.getResources().getColor(R.color.to_do_color));
        btn_positive.setTypeface(Typeface.DEFAULT_BOLD);
        Button btn_negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_negative.setTextColor(context.getResources().getColor(R.color.baseColorPrimaryText));
        btn_negative.setTypeface(Typeface.DEFAULT_BOLD);
        // The listener reacts only to changes, so the positive button keeps whatever state it had
        // until the checkbox is first toggled: checked gives the highlight color and enabled,
        // unchecked gives the third-level text color and disabled.
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.to_do_color));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.baseColorThreeLevelText));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                });

        return dialog;
    }

    /**
     * Shows a DatePicker in an AlertDialog with the night theme, starting at the given date; the
     * callback runs only on the positive button and only if it is non-null.
     */
    public static void showDatePickerDialog(final Context context, String negative, String positive, int year, int month, int day, final DatePickerDialog.OnDateSetListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_NightTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_datepicker, null);

        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so month 0 is January; a null listener means no
        // callback on each scroll.
        datePicker.init(year, month, day, null);

        builder.setView(view).setNegativeButton(negative, null).setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // The callback gets the picker's values as read when the button is pressed, so
                    // the user's final choice is reported rather than the starting date.
                    callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });
        builder.show();
    }

    /**
     * Builds and shows a CommonDialog with confirm and cancel buttons; the title is set only when
     * it is not empty.
     */
    public static void showNewTwoButtonDialog(final Context context, String title, String message,
                                              String negative, String positive, final CommonDialog.CommonDialogClickListener negativeListener,
                                              final CommonDialog.CommonDialogClickListener positiveListener){
        CommonDialog myDialog = new CommonDialog(context);
        myDialog.setConfirmText(positive);
        myDialog.setMessage(message);
        myDialog.setCancelText(negative);
        myDialog.setConfirmListner(positiveListener);
        myDialog.setCancelListener(negativeListener);
        if (!TextUtils.isEmpty(title)) {
            myDialog.setTitle(title);
        }
        myDialog.show();
    }

    /**
     * Single-button CommonDialog that is shown right away.
     */
    public static void showNewOneButtonDialog(final Context context, String title, String message, String positive,
                                             final CommonDialog.CommonDialogClickListener positiveListener){
        CommonDialog myDialog = new CommonDialog(context);
        myDialog.setConfirmText(positive);
        myDialog.setMessage(message);
        myDialog.setIsSingleButton(true);
        myDialog.setConfirmListner(positiveListener);
        if (!TextUtils.isEmpty(title)) {
            myDialog.setTitle(title);
        }
        myDialog.show();
    }


    /**
     * Overload that also sets cancelability and message gravity but returns the dialog without
     * showing it; the caller has to call show().
     */
    public static Dialog showNewOneButtonDialog(final Context context, String title, String message, String positive,
                                              boolean isCancelable, int msgGravity,
                                              final CommonDialog.CommonDialogClickListener positiveListener){
        CommonDialog myDialog = new CommonDialog(context);
        myDialog.setConfirmText(positive);
        myDialog.setMessage(message);
        myDialog.setMessageGravity(msgGravity);
        myDialog.setIsSingleButton(true);
        myDialog.setConfirmListner(positiveListener);
        myDialog.setCancelable(isCancelable);
        if (!TextUtils.isEmpty(title)) {
            myDialog.setTitle(title);
        }
        // Returned unshown, unlike the other CommonDialog helpers.
        return myDialog;
    }

    /**
     * Shows a tip built from a custom layout with up to three text lines and one or two buttons;
     * nothing here dismisses the dialog, so the listeners have to do it through the Dialog they
     * receive.
     */
    public static void showBalanceAccessTipDialog(final Context context, final String title,final String secondContent,final String thirdContent, String negative,
                                                  String positive, boolean singleButton, final CommonDialog.CommonDialogClickListener negativeListener,
                                                  final CommonDialog.CommonDialogClickListener positiveListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_balance_access_tip_dialog,null);
        builder.setView(view);
        TextView contentTvfrist = (TextView) view.findViewById(R.id.content_frist);
        TextView contentTvSecond = (TextView) view.findViewById(R.id.content_second);
        TextView contentTvThird = (TextView) view.findViewById(R.id.content_third);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        View btnDivider = view.findViewById(R.id.dialog_btn_divider);
        // An empty title keeps the first line's layout text; empty second or third lines are
        // removed with GONE so they take no space.
        if (!TextUtils.isEmpty(title)) {
            contentTvfrist.setText(title);
        }
        if(!TextUtils.isEmpty(secondContent)){
            contentTvSecond.setText(secondContent);
        }else{
            contentTvSecond.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(thirdContent)){
            contentTvThird.setText(thirdContent);
        }else{
            contentTvThird.setVisibility(View.GONE);
        }
        // The dialog is created before the listeners are attached, so each listener can capture it
        // and pass it on.
        final Dialog dialog = builder.create();
        if (!TextUtils.isEmpty(positive)) {
            confirmBtn.setText(positive);
        }
        // With a null positive listener, the confirm button has no click action and the dialog
        // cannot be closed with it.
        if (positiveListener != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onCommonDialogClick(dialog,1);
                }
            });
        }
        // In single-button mode, the cancel button and its divider are hidden and the negative
        // arguments are ignored.
        if (!singleButton) {
            if (!TextUtils.isEmpty(negative)) {
                cancelBtn.setText(negative);
            }
            if (negativeListener != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onCommonDialogClick(dialog,0);
                    }
                });
            }
        }else{
            cancelBtn.setVisibility(View.GONE);
            btnDivider.setVisibility(View.GONE);
        }
        // Cancel is off, so only the layout buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows a fixed-text tip from its own layout; confirm passes 1 and cancel passes 0 with the
     * dialog to the matching listener, and a null listener leaves that button without an action.
     */
    public static void showBalanceExchangeDialog(final Context context,
                                                  final CommonDialog.CommonDialogClickListener negativeListener,
                                                  final CommonDialog.CommonDialogClickListener positiveListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_balance_exchange_tip_dialog,null);
        builder.setView(view);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        final Dialog dialog = builder.create();
        if (positiveListener != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onCommonDialogClick(dialog,1);
                }
            });
        }
        if (negativeListener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onCommonDialogClick(dialog,0);
                }
            });
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same two-button pattern with an advanced verification layout; before the dialog is built,
     * the URL line is filled with a fixed address string.
     */
    public static void showAdvanceIdentificationDialog(final Context context,
                                                 final CommonDialog.CommonDialogClickListener negativeListener,
                                                 final CommonDialog.CommonDialogClickListener positiveListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_advance_vertification_tip_dialog,null);
        TextView urlTextView = (TextView) view.findViewById(R.id.dialog_verify_url);
        urlTextView.setText("www.exchange.example");
        builder.setView(view);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        final Dialog dialog = builder.create();
        if (positiveListener != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onCommonDialogClick(dialog,1);
                }
            });
        }
        if (negativeListener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onCommonDialogClick(dialog,0);
                }
            });
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same two-button pattern with an advanced transfer layout; the dialog closes only when a
     * listener dismisses it.
     */
    public static void showAdvanceTransferDialog(final Context context,
                                                       final CommonDialog.CommonDialogClickListener negativeListener,
                                                       final CommonDialog.CommonDialogClickListener positiveListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_advance_transfer_tip_dialog,null);
        builder.setView(view);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        final Dialog dialog = builder.create();
        if (positiveListener != null) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onCommonDialogClick(dialog,1);
                }
            });
        }
        if (negativeListener != null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onCommonDialogClick(dialog,0);
                }
            });
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the access requirements from allowAcessBean: each enabled condition gets a row with
     * target text, a progress bar and an actual-versus-target value, and the single confirm button
     * passes 1 to the listener.
     */
    public static void showHadaxAllowAccessDialog(final Context context,
                                                  final String title,final String confirmBtnText, final HadaxAllowBean allowAcessBean,
                                                     final CommonDialog.CommonDialogClickListener CommonDialogClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_hadax_allow_access_dialog,null);
        builder.setView(view);
        LinearLayout btcLinear = (LinearLayout) view.findViewById(R.id.btc_condition_ll);
        LinearLayout tradeLinear = (LinearLayout) view.findViewById(R.id.first_trade_condition_ll);
        // A flag equal to 1 shows the row; any other value hides it, though the row's text and
        // progress are still filled in below.
        if(allowAcessBean.getCheckAssetsInBtc() == 1){
            btcLinear.setVisibility(View.VISIBLE);
        }else{
            btcLinear.setVisibility(View.GONE);
        }
        if(allowAcessBean.getCheckTradeDays() == 1){
            tradeLinear.setVisibility(View.VISIBLE);
        }else{
            tradeLinear.setVisibility(View.GONE);
        }

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title_tv);
        dialogTitle.setText(title);
        TextView messageTv = (TextView) view.findViewById(R.id.dialog_message_tv);
        // The first message is chosen only when both conditions are enabled and the match rule is
        // the exact string "any"; every other combination gets the all-match message.
        if(allowAcessBean.getCheckAssetsInBtc() == 1 && allowAcessBean.getCheckTradeDays() == 1 && "any".equals(allowAcessBean.getMatchRule())){
            messageTv.setText(R.string.allow_access_dialog_message);
        }else{
            messageTv.setText(R.string.allow_access_dialog_all_match_message);
        }

        TextView btcConditionTv = (TextView) view.findViewById(R.id.btc_condition_tv);
        btcConditionTv.setText(String.format(context.getString(R.string.allow_access_btc_condition),String.valueOf(allowAcessBean.getExpectedAssetsInBtc())));
        ProgressBar btcConditionPb = (ProgressBar) view.findViewById(R.id.btc_condition_pb);
        // An expected value of 0 is caught first to avoid dividing by zero, and the bar is set to
        // 0.
        if(allowAcessBean.getExpectedAssetsInBtc() == 0){
            btcConditionPb.setProgress(0);
        }else{
            // Progress is actual times 100 over expected, truncated to int; for example 0.5 over 2
            // gives 25.
            btcConditionPb.setProgress((int)(allowAcessBean.getActualAssetsInBtc() * 100 / allowAcessBean.getExpectedAssetsInBtc()));
        }
        TextView btcConditionValueTv = (TextView) view.findViewById(R.id.btc_condition_value_tv);
        // The actual value is truncated to the default four-digit precision for display, while the
        // expected value is printed as is.
        btcConditionValueTv.setText(String.format(context.getString(R.string.allow_access_btc_value),
                NumberUtils.truncate(String.valueOf(allowAcessBean.getActualAssetsInBtc()), PrecisionUtils.getDefaultPrecision4()),
                String.valueOf(allowAcessBean.getExpectedAssetsInBtc())));
        TextView tradeConditionTv = (TextView) view.findViewById(R.id.first_trade_condition_tv);
        tradeConditionTv.setText(String.format(context.getString(R.string.allow_access_first_trade_condition),String.valueOf(allowAcessBean.getExpectedTradeDays())));
        ProgressBar tradeConditionPb = (ProgressBar) view.findViewById(R.id.first_trade_condition_pb);
        // The same zero guard applies to the trade-day bar.
        if(allowAcessBean.getExpectedTradeDays() == 0){
            tradeConditionPb.setProgress(0);
        }else{
            // This is integer division, so 3 actual days out of 7 expected gives 300 / 7 = 42,
            // rounded down; values above the target give more than 100, which the bar caps at its
            // max.
            tradeConditionPb.setProgress(allowAcessBean.getActualTradeDays() * 100 / allowAcessBean.getExpectedTradeDays());
        }
        TextView tradeConditionValueTv = (TextView) view.findViewById(R.id.first_trade_condition_value_tv);
        tradeConditionValueTv.setText(String.format(context.getString(R.string.allow_access_first_trade_value),String.valueOf(allowAcessBean.getActualTradeDays()),String.valueOf(allowAcessBean.getExpectedTradeDays())));
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        // The layout's cancel button and its divider are hidden because this dialog has only one
        // action.
        cancelBtn.setVisibility(View.GONE);
        View btnDivider = view.findViewById(R.id.dialog_btn_divider);
        btnDivider.setVisibility(View.GONE);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        confirmBtn.setText(confirmBtnText);
        final Dialog dialog = builder.create();
        // The listener is called without a null check, so the caller must pass one.
        confirmBtn.setOnClickListener(v -> CommonDialogClickListener.onCommonDialogClick(dialog,1));

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows an order cancel dialog with three message lines and a checkbox; confirm reaches the
     * positive listener only while the box is checked, and cancel always calls the negative
     * listener.
     */
    public static void showOTCOrderCancleDialog(final Context context, final String message,final String message2,final String message3,
                                                  final CommonDialog.CommonDialogClickListener negativeListener,
                                                  final CommonDialog.CommonDialogClickListener positiveListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_otc_order_cancle,null);
        builder.setView(view);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        TextView msgTv = (TextView) view.findViewById(R.id.dialog_message_tv);
        TextView msgSubTv1 = (TextView) view.findViewById(R.id.dialog_message_sub_tv);
        TextView msgSubTv2 = (TextView) view.findViewById(R.id.dialog_message_sub2_tv);

        msgTv.setText(message);
        msgSubTv1.setText(message2);
        msgSubTv2.setText(message3);

        CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cancel_order_cb);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        // The checkbox only changes the confirm button's color here; the actual gate is the
        // isChecked test in the confirm click handler.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmBtn.setTextColor(context.getResources().getColor(R.color.dialog_confirm_text_color));
                } else {
                    confirmBtn.setTextColor(context.getResources().getColor(R.color.dialog_cancel_text_color));
                }
            }
        });

        final Dialog dialog = builder.create();
        // Neither listener is checked for null, so both have to be given.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onCommonDialogClick(dialog, 0);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked box makes the confirm tap do nothing, and the dialog stays open.
                if(mCheckBox.isChecked()){
                    positiveListener.onCommonDialogClick(dialog,1);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reuses the cancel layout for a release confirmation, replacing its title, sub-lines and
     * confirm note with release strings and hiding the main message line.
     */
    public static void showOTCOrderReleaseDialog(final Context context,
                                                final CommonDialog.CommonDialogClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_otc_order_cancle, null);
        builder.setView(view);
        CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cancel_order_cb);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        TextView msgTv = (TextView) view.findViewById(R.id.dialog_message_tv);
        TextView msgSubTv1 = (TextView) view.findViewById(R.id.dialog_message_sub_tv);
        TextView msgSubTv2 = (TextView) view.findViewById(R.id.dialog_message_sub2_tv);
        TextView confirmTipsTv = (TextView) view.findViewById(R.id.confirm_info_tv);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);

        titleTv.setText(R.string.otc_order_detail_seller_buyer_release_dialog_title);
        // The main message line is removed with GONE so the sub-lines move up.
        ViewUtils.setVisibleOrGone(msgTv, false);
        msgSubTv1.setText(R.string.otc_order_detail_seller_buyer_release_dialog_info1);
        msgSubTv2.setText(R.string.otc_order_detail_seller_buyer_release_dialog_info2);
        confirmTipsTv.setText(R.string.otc_order_detail_seller_buyer_release_dialog_confirm_info);

        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                confirmBtn.setTextColor(context.getResources().getColor(R.color.dialog_confirm_text_color));
            } else {
                confirmBtn.setTextColor(context.getResources().getColor(R.color.dialog_cancel_text_color));
            }
        });

        final Dialog dialog = builder.create();
        // Cancel closes the dialog directly, which is why this helper needs no negative listener.
        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        // As with the cancel dialog, confirm reaches the listener only while the checkbox is
        // checked.
        confirmBtn.setOnClickListener(v -> {
            if (mCheckBox.isChecked()) {
                positiveListener.onCommonDialogClick(dialog, 1);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * Shows a fixed payment-confirm layout; both listeners are called without null checks and are
     * in charge of dismissing.
     */
    public static void showOTCOrderPayOk(final Context context,
                                                final CommonDialog.CommonDialogClickListener negativeListener,
                                                final CommonDialog.CommonDialogClickListener positiveListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_otc_order_payok,null);
        builder.setView(view);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);

        final Dialog dialog = builder.create();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onCommonDialogClick(dialog,0);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onCommonDialogClick(dialog,1);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the other party's phone number and the user's own formatted number, with cancel,
     * confirm and a link for using another phone.
     */
    public static void showTelephoneDialog(final Context context,final String phone,final String myPhone,
                                                final CommonDialog.CommonDialogClickListener negativeListener,
                                                final CommonDialog.CommonDialogClickListener positiveListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_otc_call_telephone,null);
        builder.setView(view);
        TextView phoneText = (TextView) view.findViewById(R.id.otc_dialog_opposite_phone);
        TextView myselfPhone = (TextView) view.findViewById(R.id.otc_order_myself_phone);
        TextView useOtherPhone = (TextView) view.findViewById(R.id.otc_order_use_otherphone);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        phoneText.setText(phone);
        // Without the user's number, the line keeps its layout text instead of the formatted
        // prompt.
        if(!TextUtils.isEmpty(myPhone)) {
            myselfPhone.setText(context.getString(R.string.otc_order_dialog_please_call_telephone, StringUtils.formatPhoneNumber(myPhone)));
        }


        final Dialog dialog = builder.create();
        cancelBtn.setOnClickListener(v -> negativeListener.onCommonDialogClick(dialog,0));
        confirmBtn.setOnClickListener(v -> positiveListener.onCommonDialogClick(dialog,1));
        // Only the two order-detail activities can open their call menu; for any other context the
        // tap does nothing and the dialog stays open.
        useOtherPhone.setOnClickListener(v -> {
            if (context instanceof OtcOrderBuyDetailActivity) {
                ((OtcOrderBuyDetailActivity) context).showCallPhoneMenu();
                dialog.dismiss();
            } else if (context instanceof OtcOrderDetailSellerActivity) {
                ((OtcOrderDetailSellerActivity) context).showCallPhoneMenu();
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows a title and an HTML-formatted message with working links; unlike the other tip
     * dialogs, it can be closed with the back key or an outside touch.
     */
    public static void showHtmlMessageDialog(final Context context,String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips,null);
        builder.setView(view);
        TextView titleTv = view.findViewById(R.id.tv_title);
        titleTv.setText(title);
        TextView contentTv = view.findViewById(R.id.tv_tips);
        // LinkMovementMethod makes the link spans created by Html.fromHtml respond to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        // From API 24, fromHtml needs a mode flag; FROM_HTML_MODE_LEGACY keeps the parsing of the
        // one-argument call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentTv.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentTv.setText(Html.fromHtml(message));
        }
        final Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Shows the margin agreement dialog once: the confirm control sends an agreement request for a
     * logged-in user and closes the dialog when the request succeeds.
     */
    public static void showMarginDialog(final Context context,MarginRiskRateView marginRiskRateView){
        // Nothing in this class sets the field back to null, so once the dialog is created every
        // later call does nothing, even after it has been dismissed.
        if(mDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog_DayTheme);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_margin_layout, null);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.marin_dialog_checkbox);
            TextView  mBtn = (TextView) view.findViewById(R.id.dialog_margin_btn);
            TextView  tv = (TextView) view.findViewById(R.id.margin_agree_service_text);
            // A click listener is used instead of a change listener, so the state follows user
            // taps only; checked enables the button in the theme color, unchecked disables it in
            // the secondary text color.
            checkBox.setOnClickListener(v -> {
                if(checkBox.isChecked()){
                    mBtn.setTextColor(context.getResources().getColor(R.color.baseColorMajorTheme100));
                    mBtn.setEnabled(true);
                    mBtn.setClickable(true);
                }else{
                    mBtn.setTextColor(context.getResources().getColor(R.color.baseColorSecondaryText));
                    mBtn.setEnabled(false);
                    mBtn.setClickable(false);
                }
            });
            mBtn.setOnClickListener(v -> {
                // When the user is not logged in the tap is ignored and the dialog stays open.
                if(AccountHelper.getInstance().isLogin()){
                    Map<String,String> requestBody = new HashMap<>();
                    // The request body has a single entry that marks the agreement as the margin
                    // type.
                    requestBody.put("type", "MARGIN");
                    UserCenterRemoteDataSource.getInstance().requestLicenseAgree(requestBody)
                            .compose(ApiRequestFactory.ucIntCodeTransformer())
                            .compose(RxTransformers.applyIoToMainWithLifecycle(marginRiskRateView))
                            .subscribe(ProgressSubscriber.create(marginRiskRateView, response -> {
                                // The dismiss runs only on a successful response, posted 50 ms
                                // later on the main thread; on failure the dialog stays open.
                                MainThreadHandler.getInstance().postDelayed(() -> mDialog.dismiss(), 50);
                            }));
                }
            });

            // The agreement page address includes the current language header from LocaleManager,
            // so the page matches the app's language.
            tv.setOnClickListener(v -> {WebViewActivity.startWebView(context, "https://www.exchange.example/" + LocaleManager.getInstance().getLanguageHeader() + "/about/margin/", context.getResources().getString(R.string.dialog_margin_title), context.getResources().getString(R.string.head_return), false);});
            builder.setView(view);
            // The title is set on the created dialog rather than on the builder; the dialog is
            // then made non-cancelable and shown.
            mDialog = builder.create();
            mDialog.setTitle(context.getResources().getString(R.string.dialog_margin_title));
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    /**
     * Receives the built-in AlertDialog buttons together with the dialog and the button index
     * AlertDialog passed.
     */
    public interface DialogClickListener {
        void onNegativeBtnClick(DialogInterface dialog, int which);

        void onPositiveBtnClick(DialogInterface dialog, int which);
    }

    /**
     * Gets the input dialog's text, which is non-empty whenever this class calls it.
     */
    public interface CallbackMessage {
        void callBack(String message);
    }

    public interface SingleChoiceItemsBtnClick {
        void onSingleChoiceItemsBtnClick(int which);
    }

    /**
     * Used by the leverage and plan trade dialogs; in both the negative method receives an empty
     * string.
     */
    public interface BtnClick_callback {
        void onNagetiveBtnClick(String message);

        void onPositiveBtnClick();
    }
}
