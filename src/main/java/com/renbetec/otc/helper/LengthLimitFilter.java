package com.renbetec.otc.helper;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Only accepts as much characters as maxLength allows and ignores possible overhead
 */

public class LengthLimitFilter implements InputFilter {
    private final int maxLength;
    private OverflowListener listener;

    public LengthLimitFilter(final int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOverflowListener(OverflowListener listener) {
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned target, int targetStart, int targetEnd) {
        // Room left once the replaced range is removed; e.g. maxLength 10, target length 9,
        // replacing 2 chars gives 10 - 7 = 3.
        int result = maxLength - (target.length() - (targetEnd - targetStart));

        // Report the overflow, if any, and reject the input
        if (result <= 0) {
            // With no room left, the listener gets the overflow size and nothing is inserted.
            if (listener != null) {
                listener.onOverflow(Math.abs(result));
            }
            return "";
        }

        // Accept part of source
        if (result < sourceEnd - sourceStart) {
            int newSourceEnd = sourceStart + result;
            // Cutting right after a high surrogate would split a pair, so the end steps back one;
            // if nothing is left, nothing is inserted.
            if ((Character.isHighSurrogate(source.charAt(newSourceEnd - 1)) && --newSourceEnd == sourceStart)) {
                return "";
            }
            return source.subSequence(sourceStart, newSourceEnd);
        }

        // Accept the whole source
        return null;
    }

    /**
     * Called when maxLength of the input field is reached
     */
    public interface OverflowListener {
        void onOverflow(int overflow);
    }

}
