/*
 * A compound input row that inflates its own layout into this LinearLayout: a label, an amount
 * EditText and an operation area holding an "all" button. XML attributes set the hint, label,
 * operation-area visibility and left padding. Callers reach the EditText through getEditText and
 * receive "all" taps through setOnAllClickListener.
 */
package com.renbetec.etf.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.util.ScreenUtils;

import java.util.Locale;

/**
 * 带有参数label、hint、
 */
public class EtfAmountEditext extends LinearLayout {

    /**
     * Inner views, bound once in initView from the inflated layout, so every setter relies on the
     * constructor having run.
     */
    private EditText amountEditText;
    private TextView labelText;
    private TextView allButton;
    private LinearLayout operationLayout;
    /**
     * Listener supplied by the caller; the button's own click handler forwards to it.
     */
    private OnClickListener allClickListener;

    public EtfAmountEditext(Context context) {
        this(context, null);
    }

    public EtfAmountEditext(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EtfAmountEditext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * The layout must be inflated and the views found before any attribute is applied, since each
     * attribute writes straight into a child view.
     */
    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_etf_amount_editext, this, true);
        amountEditText = findViewById(R.id.input_amount_et);
        labelText = findViewById(R.id.label_amount_tv);
        allButton = findViewById(R.id.all_tv);
        operationLayout = findViewById(R.id.amount_operation_ll);
        bindAllClick();
        //获取属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEtfAmountEditText);
        // If no attribute array is available, the hint, label, visibility and padding keep their
        // inflated values.
        if (typedArray == null) return;
        //hint
        String editHintStr = typedArray.getString(R.styleable.CustomEtfAmountEditText_etfHint);
        amountEditText.setHint(editHintStr);

        //label

        String labelTextStr = typedArray.getString(R.styleable.CustomEtfAmountEditText_etfLabel);
        labelText.setText(labelTextStr);
        //输入区域的操作部分显示方式
        int layoutOperationType = typedArray.getInteger(R.styleable.CustomEtfAmountEditText_etfOperationType, 0);
        // 0 or any unknown value shows the area, 1 hides it but keeps its space, and 2 removes it
        // from the layout.
        switch (layoutOperationType) {
            case 0:
                operationLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                operationLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                operationLayout.setVisibility(View.GONE);
                break;
            default:
                operationLayout.setVisibility(View.VISIBLE);
        }
        //editextview表现形式
        int itemEditPadding = typedArray.getDimensionPixelSize(R.styleable.CustomEtfAmountEditText_etfEditPadding, ScreenUtils.dpToPx(10.0F));
        // Only the left padding is replaced, defaulting to 10dp converted to pixels; the top,
        // right and bottom padding stay as inflated.
        amountEditText.setPadding(itemEditPadding, amountEditText.getPaddingTop(), amountEditText.getPaddingRight(), amountEditText.getPaddingBottom());
        typedArray.recycle();
    }

    private void bindAllClick() {
        // The button gets one fixed handler that reads the field at click time, so the listener
        // can be set or replaced later; with a null listener taps do nothing.
        allButton.setOnClickListener(v -> {
            if (allClickListener == null) {
                return;
            }
            allClickListener.onClick(v);
        });
    }

    public void setEditHint(@StringRes int strId) {
        amountEditText.setHint(strId);
    }

    public void setEditHint(String hintStr) {
        amountEditText.setHint(hintStr);
    }

    public EditText getEditText() {
        return amountEditText;
    }

    public void setLabel(@StringRes int strId) {
        labelText.setText(strId);
    }

    /**
     * A null or empty label is ignored and the previous text stays. Other text is upper-cased with
     * the US locale, so "btc" shows as "BTC" on any device locale. The resource overload does not
     * upper-case.
     */
    public void setLabel(String labelStr) {
        if (TextUtils.isEmpty(labelStr)) {
            return;
        }
        labelText.setText(labelStr.toUpperCase(Locale.US));
    }


    /**
     * Takes a View visibility constant and applies it to the label only.
     */
    public void setLabelVisiablity(int visiablity) {
        setViewVisiablity(visiablity);
    }


    public void setHintText(String hintText) {
        amountEditText.setHint(hintText);
    }

    public void setHintText(@StringRes int hintText) {
        amountEditText.setHint(hintText);
    }

    private void setViewVisiablity(int visiablity) {
        labelText.setVisibility(visiablity);
    }

    /**
     * Colour shows the state, and setClickable(false) stops taps from reaching the forwarding
     * handler.
     */
    public void setBtnClickEnable(boolean enable) {
        if (enable) {
            allButton.setTextColor(ContextCompat.getColor(getContext(), R.color.global_secondary_text_color));
            allButton.setClickable(true);
        } else {
            allButton.setTextColor(ContextCompat.getColor(getContext(), R.color.trade_amount_btn_unenable_text_color));
            allButton.setClickable(false);
        }
    }

    public void setOnAllClickListener(OnClickListener listener) {
        allClickListener = listener;
    }


}
