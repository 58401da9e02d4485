/*
 * Stacks an inflated layout vertically inside this view and gives the form access to its amount
 * field, its label and its three preset buttons. The buttons have no behaviour here: the form
 * attaches a click listener to each one and can enable or disable all three together.
 */
package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;

/** Amount field of the order form with its currency label and the 25 %, 50 % and 100 % buttons under it. */
public class TradeAmountEditext extends LinearLayout {

    private final EditText editText;
    private final TextView label;

    public TradeAmountEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true adds the layout's views directly to this layout, which
        // is why findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.common_trade_amount_input, this, true);
        editText = findViewById(R.id.trade_input_edit);
        label = findViewById(R.id.trade_input_label);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setEditHint(int hintId) {
        editText.setHint(hintId);
    }

    /**
     * Enables or disables all three preset buttons at once.
     */
    public void setBtnClickEnable(boolean enable) {
        findViewById(R.id.trade_amount_quarter).setEnabled(enable);
        findViewById(R.id.trade_amount_half).setEnabled(enable);
        findViewById(R.id.trade_amount_all).setEnabled(enable);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnAllClickListener(OnClickListener listener) {
        findViewById(R.id.trade_amount_all).setOnClickListener(listener);
    }

    public void setOnHalfClickListener(OnClickListener listener) {
        findViewById(R.id.trade_amount_half).setOnClickListener(listener);
    }

    public void setOnQuarterClickListener(OnClickListener listener) {
        findViewById(R.id.trade_amount_quarter).setOnClickListener(listener);
    }
}
