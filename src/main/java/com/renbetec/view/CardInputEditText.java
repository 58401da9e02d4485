package com.renbetec.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.renbetec.utils.StringUtils;

/**
 * Account number field that, when enabled, shows the digits in groups of four
 * ("6222 0212 3456"); getTextWithoutSpace gives the number without the spaces.
 */
public class CardInputEditText extends ClearEditText {

    private boolean fourTextWatcherEnable;
    private boolean formatting;

    public CardInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!fourTextWatcherEnable || formatting) {
                    return;
                }
                String grouped = StringUtils.formatBankCardNumber(s.toString());
                if (!grouped.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }

    public void setFourTextWatcherEnable(boolean enable) {
        fourTextWatcherEnable = enable;
    }

    public String getTextWithoutSpace() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
