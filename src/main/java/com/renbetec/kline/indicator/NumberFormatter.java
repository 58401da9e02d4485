/*
 * Formats doubles for chart labels through one shared NumberFormat in the default locale,
 * truncating rather than rounding. The fixed, percent and signed helpers all pass through
 * formatNumber.
 */
package com.renbetec.kline.indicator;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {
    /**
     * Shared by every call, and each call changes its settings. So a call with digits set to
     * Integer.MIN_VALUE reuses the fraction digits left by the previous call.
     */
    private static NumberFormat formatter =
            NumberFormat.getNumberInstance(Locale.getDefault());

    public static String formatNumber(double val, int digits, boolean useGrouping) {
        try {
            String result = "";
            if (digits != Integer.MIN_VALUE) {
                formatter.setMinimumFractionDigits(digits);
            }
            if (digits != Integer.MIN_VALUE) {
                formatter.setMaximumFractionDigits(digits);
            }
            // DOWN truncates toward zero: 1.239 with 2 digits gives 1.23, and -1.239 gives -1.23.
            formatter.setRoundingMode(RoundingMode.DOWN);
            formatter.setGroupingUsed(useGrouping);
            result = formatter.format(val);
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatFixed(double val, int digits) {
        return formatNumber(val, digits, false);
    }


    /**
     * False for 0 and NaN; infinities count as valid.
     */
    public static boolean isValid(double val) {
        return val != 0 && !Double.isNaN(val);
    }

    public static String formatPercent(double val, int digits) {
        // A plus sign is added only for positive values, because negatives already carry the
        // formatter's minus. For example, 0.0512 with 2 digits gives +5.12%.
        return (val > 0 ? "+" : "") + formatFixed(val * 100, digits) + "%";
    }

    public static String formatSigned(double val, int digits) {
        return (val > 0 ? "+" : "") + formatFixed(val, digits);
    }
}
