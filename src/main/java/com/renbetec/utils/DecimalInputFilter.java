package com.renbetec.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Digit key listener for unsigned decimals that allows at most maxDecimals digits after the dot, 2
 * by default.
 */
public class DecimalInputFilter extends DigitsKeyListener {

    private int maxDecimals = 2;

    public DecimalInputFilter() {
        super(false, true);
    }

    public DecimalInputFilter(int maxDecimals) {
        super(false, true);
        this.maxDecimals = maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The parent filter runs first; when it alters the input, the checks below apply to its
        // output.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
// if changed, replace the source
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

// if deleting, source is empty
// and deleting can't break anything
        if (len == 0) {
            return source;
        }

        // A dot typed at the start becomes "0.".
        if (source.toString().equals(".") && dstart == 0) {
            return "0.";
        }
        // While the field holds just "0", any non-dot input is rejected, so "05" cannot form.
        if (!source.toString().equals(".") && dest.toString().equals("0")) {
            return "";
        }

        int dlen = dest.length();
        boolean dotFind = false;
        int dotPos = 0;
// Find the position of the decimal .
// Only one . in string.
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                dotFind = true;
                dotPos = i;
                break;
            }
        }

        // E.g. with "12.3" and a limit of 2, one more digit gives 1 + 1 = 2 and passes, while a
        // second gives 3 and is rejected.
        if (dotFind) {
            // digits already after the dot plus the inserted ones
            if (dlen - (dotPos + 1) + len > maxDecimals) {
                return "";
            }
        } else {

            for (int i = start; i < end; i++) {//源起始位置为即将插入的位置，即现在光标位置开始i=start到end的循环
                char c = source.charAt(i);
                if (c == '.') {
                    dotPos = i + 1;
                    // inserted digits after the dot plus the characters after the cursor
                    if (end - dotPos + (dlen - dend) > maxDecimals) {
                        return "";
                    }
                    break;
                }
            }
        }
        // Accepted input is returned as a copy of the checked range.
        return new SpannableStringBuilder(source, start, end);
    }
}
