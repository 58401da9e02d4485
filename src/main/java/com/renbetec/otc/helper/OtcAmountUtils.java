/*
 * Turns amounts into display text, and text back into amounts, through NumberUtils.formatFixed.
 * Each helper uses a fixed number of decimals (2, 6 or 0), and the grouped and prefixed variants
 * pass true as the third argument. NaN is the shared "no value" marker: parseDouble returns it for
 * input it cannot parse, and every formatter shows it as "--", keeping the prefix when one is
 * given.
 */
package com.renbetec.otc.helper;

import android.widget.TextView;

import com.renbetec.baselib.util.NumberUtils;

public class OtcAmountUtils {
    public static void setFormattedText(TextView targetView, String sym, double amount) {
        targetView.setText(String.format("%s%s", sym, formatGrouped(amount)));
    }

    public static void setSuffixText(TextView targetView, double amount, String unit) {
        targetView.setText(String.format("%s %s", formatPrecise(amount), unit));
    }

    public static String formatAmount(double amount) {
        // For example, parseDouble("abc") gives NaN, which this shows as "--" rather than as a
        // number.
        return Double.isNaN(amount) ? "--" : NumberUtils.formatFixed(amount, 2, false);
    }

    public static String formatPrecise(double amount) {
        return Double.isNaN(amount) ? "--" : NumberUtils.formatFixed(amount, 6, false);
    }

    public static String formatGrouped(double amount) {
        return Double.isNaN(amount) ? "--" : NumberUtils.formatFixed(amount, 2, true);
    }

    public static String formatWithPrefix(String sym, double amount) {
        return Double.isNaN(amount) ? sym + "--" : String.format("%s%s", sym, NumberUtils.formatFixed(amount, 2, true));
    }

    public static String formatGroupedInteger(double amount) {
        return Double.isNaN(amount) ? "--" : NumberUtils.formatFixed(amount, 0, true);
    }

    public static String formatWithPrefixInteger(String sym, double amount) {
        return Double.isNaN(amount) ? sym + "--" : String.format("%s%s", sym, NumberUtils.formatFixed(amount, 0, true));
    }

    public static Double parseDouble(String value) {
        try {
            return Double.valueOf(value);
        } catch (Exception ignored) {
            // Double.valueOf throws on null as well as on malformed text, so both end up as NaN
            // here.
            return Double.NaN;
        }
    }

    public static Double parseDoubleOrDefault(String value, double defaultVal) {
        try {
            return Double.valueOf(value);
        } catch (Exception ignored) {
            return defaultVal;
        }
    }

}
