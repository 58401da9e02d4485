package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;

/** Price field of the order form: the input and its currency label; the row may take clicks. */
public class TradePriceEditext extends LinearLayout {

    private final EditText editText;
    private final TextView label;

    public TradePriceEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_trade_price_input, this, true);
        editText = findViewById(R.id.trade_input_edit);
        label = findViewById(R.id.trade_input_label);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditHint(int hintId) {
        editText.setHint(hintId);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setInputPriceRlClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
