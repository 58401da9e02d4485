/*
 * Wraps an inflated price row whose "-" and "+" buttons call step. step reads the field as a
 * BigDecimal, moves it by one unit in the last decimal place, clamps the result at zero and writes
 * it back. setLength sets that step and the field's key listener. setPriceInputType turns typing
 * and the two step buttons on or off.
 */
package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.utils.DecimalInputFilter;

import java.math.BigDecimal;

/**
 * Price field of the order form: "-" and "+" step the price by one unit of its last decimal
 * place (setLength), the currency label, and a converted price under the input; the row may take
 * clicks. Input types: 1 limit price, 2 market price (no input), 3 stop price, 4 fixed price.
 */
public class TradePriceEditext extends LinearLayout {

    private final EditText editText;
    private final TextView label;
    private final TextView convert;
    private final TextView reduce;
    private final TextView add;
    /**
     * Number of decimal places. It is 0 until setLength is called, so the step is then a whole
     * unit.
     */
    private int length;

    public TradePriceEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_trade_price_input, this, true);
        editText = findViewById(R.id.trade_input_edit);
        label = findViewById(R.id.trade_input_label);
        convert = findViewById(R.id.trade_input_convert);
        reduce = findViewById(R.id.trade_input_reduce);
        add = findViewById(R.id.trade_input_add);
        reduce.setOnClickListener(v -> step(-1));
        add.setOnClickListener(v -> step(1));
    }

    private void step(int sign) {
        BigDecimal price;
        try {
            price = new BigDecimal(editText.getText().toString());
        } catch (NumberFormatException e) {
            price = BigDecimal.ZERO;
        }
        // Adds sign times 10 to the power of -length, then takes the larger of the result and
        // zero. With length 2, "1.5" becomes 1.51, and "-" on "0.00" stays 0.00.
        price = price.add(BigDecimal.ONE.movePointLeft(length).multiply(BigDecimal.valueOf(sign))).max(BigDecimal.ZERO);
        // Extra decimal places are cut off rather than rounded. With length 2, "1.239" plus 0.01
        // gives 1.249, which is written as "1.24".
        editText.setText(price.setScale(length, BigDecimal.ROUND_DOWN).toPlainString());
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.length());
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditHint(int hintId) {
        editText.setHint(hintId);
    }

    public void setHintText(int hintId) {
        editText.setHint(hintId);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setLabelVisiablity(int visibility) {
        label.setVisibility(visibility);
    }

    public void setLabelColor(int color) {
        label.setTextColor(color);
    }

    public void setConvertText(String text) {
        convert.setText(text);
    }

    public void setConvertVisiablity(int visibility) {
        convert.setVisibility(visibility);
    }

    public void setPriceInputType(int type) {
        // Only types 1 and 3 allow typing and show the step buttons. Type 2 also clears the text.
        // Any other type, such as 4, disables input but keeps the text.
        boolean input = type == 1 || type == 3;
        if (type == 2) {
            editText.setText("");
        }
        editText.setEnabled(input);
        reduce.setVisibility(input ? VISIBLE : GONE);
        add.setVisibility(input ? VISIBLE : GONE);
    }

    /** Decimal places of the price: the step of "-"/"+" and the most the input takes. */
    public void setLength(int length) {
        this.length = length;
        editText.setKeyListener(new DecimalInputFilter(length));
    }

    public void setBtnClickEnable(boolean enable) {
        reduce.setEnabled(enable);
        add.setEnabled(enable);
    }

    public void setReduceEnable(boolean enable) {
        reduce.setEnabled(enable);
    }

    public void setReduceLongClickable(boolean longClickable) {
        reduce.setLongClickable(longClickable);
    }

    public void setInputPriceRlClickListener(OnClickListener listener) {
        // The listener goes on the whole row, not on the input field.
        setOnClickListener(listener);
    }
}
