package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renbetec.R;

/** Amount field of the order form with the 25 %, 50 % and 100 % buttons under it. */
public class TradeAmountEditext extends LinearLayout {

    private final EditText editText;

    public TradeAmountEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_trade_amount_input, this, true);
        editText = findViewById(R.id.trade_input_edit);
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
