package com.renbetec.cloud.kyc.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a bank number's letters in capitals; the text itself stays as typed.
 */
public class BankNoTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
