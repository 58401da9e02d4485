/*
 * Parses, validates, rounds and formats numbers held as strings, doubles and BigDecimals for
 * display. The rounding helpers turn input into BigDecimal, apply an explicit rounding mode with
 * setScale and return toPlainString output. On failure they log and return an empty string, the
 * input itself or a fallback instead of throwing. The formatFixed overloads lead to the BigDecimal
 * version and, like the double version, reconfigure one static NumberFormat on every call.
 * isNumeric and isDecimal gate several parsers and accept different syntaxes, so the same text can
 * pass one helper and be refused by another.
 */
package com.renbetec.baselib.util;

import android.text.TextUtils;


import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import static java.math.BigDecimal.ROUND_CEILING;
import static java.math.BigDecimal.ROUND_DOWN;
import static java.math.BigDecimal.ROUND_FLOOR;
import static java.math.BigDecimal.ROUND_HALF_UP;
import static java.math.BigDecimal.ROUND_UP;

public class NumberUtils {
    /**
     * Shared by all formatFixed calls. Each call overwrites the rounding mode and grouping. When
     * fractionDigits is Integer.MIN_VALUE, the digit limits from the previous call carry over.
     */
    private static NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.CHINA);

    /**
     * Accepts an optional minus, digits, then optionally a dot and at least one digit: "-12.5" and
     * "7" pass, while "+1", "1.", ".5" and "1e3" fail. Null and blank strings are rejected before
     * the regex runs.
     */
    public static boolean isDecimal(String number) {
        return number != null
                &&
                !"".equals(number.trim())
                &&
                number.matches("^(-?\\d+)(\\.\\d+)?$");
    }

    /**
     * Judges in one left-to-right pass whether text looks like a numeric literal. It allows an
     * optional sign, then hex after 0x, octal after a leading 0, or decimal digits with at most
     * one dot, an optional exponent and one trailing type letter. Null or empty text gives false.
     */
    public static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s))
            return false;
        final char[] sz = s.toCharArray();
        int i = 0;
        int sign = 0;
        boolean plusSign = false;
        // Skips one leading sign; sign then shifts the length check below, so a lone "+" or "-"
        // never reads past the end and ends up false.
        if (sz[i] == '+' || sz[i] == '-') {
            i++;
            sign = 1;
            if (sz[i - 1] == '+') plusSign = true;
        }

        // A leading zero followed by at least one more character selects hex or octal: "0x1F" and
        // "-0x1F" pass, while "0x" alone and "0xG" fail.
        if (sz.length > sign + 1 && sz[i] == '0') {
            if (sz[i + 1] == 'x' || sz[i + 1] == 'X') {
                i += 2;
                if (i == sz.length) return false;
                while (i < sz.length) {
                    if ((sz[i] < '0' || sz[i] > '9') && (sz[i] < 'a' || sz[i] > 'f') && (sz[i] < 'A' || sz[i] > 'F')) {
                        return false;
                    }
                    i = i + 1;
                }
                return true;
            }
            // A zero followed by a digit means octal, so each remaining character must be 0 to 7:
            // "017" passes and "018" fails. A zero followed by a dot falls through to the decimal
            // scan, so "0.5" is checked there.
            if (Character.isDigit(sz[i + 1])) {

                i = i + 1;
                while (i < sz.length) {

                    if ((sz[i] < '0') || (sz[i] > '7'))
                        return false;
                    i = i + 1;
                }
                return true;
            }
        }
        // The loop stops before the last index; that final character is judged after the loop,
        // where it may be a digit or a type letter.
        final int len = sz.length - 1;
        boolean foundDot = false;
        boolean foundExponent = false;
        boolean foundDigit = false;
        boolean foundExponentMark = false;
        for (; i < len || (i < len + 1 && foundExponentMark && !foundDigit); i++) {
            if (sz[i] >= '0' && sz[i] <= '9') {
                foundDigit = true;
                foundExponentMark = false;
            } else if (sz[i] == '.') {
                if (foundDot || foundExponent)
                    return false;
                foundDot = true;
            } else if (sz[i] == 'e' || sz[i] == 'E') {
                // An exponent needs a digit before it and may appear once: "e5" and "1e2e3" fail.
                if (foundExponent || !foundDigit)
                    return false;
                foundExponent = true;
                foundExponentMark = true;
            } else if (sz[i] == '+' || sz[i] == '-') {
                // A sign is legal only right after e or E, as in "1e-5"; it clears foundDigit so
                // the exponent must bring its own digits.
                if (!foundExponentMark)
                    return false;
                foundExponentMark = false;
                foundDigit = false;
            } else {
                return false;
            }
        }

        if (i < sz.length) {
            // A final digit ends the scan: "1.5e3" handles 1, the dot, 5 and e in the loop and
            // reaches here with its 3.
            if (sz[i] >= '0' && sz[i] <= '9') {
                // no type qualifier, OK
                if (SystemProps.isJava16 && plusSign && !foundDot)
                    return false;
                return true;
            }
            if (sz[i] == 'e' || sz[i] == 'E') {
                // can't have an exponent any more, so break out
                return false;
            }
            if (sz[i] == '.') {
                if (foundDot || foundExponent) {
                    // two dots is too many, or a dot after an exponent
                    return false;
                }
                // no type qualifier, OK
                return foundDigit;
            } else if (!foundExponentMark && (sz[i] == 'd' || sz[i] == 'D' || sz[i] == 'f' || sz[i] == 'F')) {
                // The letters d and f need a digit before them and cannot directly follow e:
                // "1.5f" passes and "1ef" fails. In the next branch "12L" passes but "1.5L" does
                // not.
                return foundDigit;
            } else if (sz[i] == 'l'
                    || sz[i] == 'L') {
                // not allowing L with an exponent
                return foundDigit && !foundExponent && !foundDot;
            }
            // last character is illegal
            return false;
        }
        // There is no type qualifier on the end.
        return !foundExponentMark && foundDigit;
    }

    /**
     * 判断字符串是不是整数
     *
     * @param str 要判断的字符串
     * @return true:字符串是一个整数;false:字符串不是一个整数
     */

    public static boolean isInteger(String str) {
        // The digit part may be empty, so "", "+" and "-" also match.
        Pattern pattern = Pattern
                .compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so 0.1 is treated as
     * exactly 0.1.
     */
    public static String truncate(double d, int decimalDigits) {
        BigDecimal decimal = BigDecimal.valueOf(d);
        return truncate(decimal, decimalDigits);
    }

    /**
     * Returns str itself when isNumeric rejects it, which includes null. It also returns str when
     * BigDecimal cannot parse what isNumeric allowed, such as "0x1F" or "12L", and that parse
     * failure is logged.
     */
    public static String truncate(String str, int decimalDigits) {
        if (NumberUtils.isNumeric(str)) {
            try {
                BigDecimal decimal = new BigDecimal(str);
                return truncate(decimal, decimalDigits);
            } catch (NumberFormatException e) {
                Logger.logException(e);
            }
        }
        return str;
    }

    /**
     * Rounds half up at two extra places, then cuts to decimalDigits, so a run of nines can carry
     * into the kept digits. For example, 1.29996 with 2 digits becomes 1.3000 and then "1.30",
     * where a plain cut gives "1.29". Any failure, including a null decimal, is logged and gives
     * an empty string.
     */
    public static String truncate(BigDecimal decimal, int decimalDigits) {
        String tmp;
        String ret = "";
        try {
            tmp = decimal.setScale(decimalDigits + 2, ROUND_HALF_UP).toPlainString();
            decimal = new BigDecimal(tmp);
            ret = decimal.setScale(decimalDigits, ROUND_DOWN).toPlainString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * Cuts toward zero without the half-up pre-step: -1.239 at 2 digits gives "-1.23", and 1.2 at
     * 3 digits pads to "1.200".
     */
    public static String truncateDown(BigDecimal decimal, int decimalDigits) {
        String ret = "";
        try {
            ret = decimal.setScale(decimalDigits, ROUND_DOWN).toPlainString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * Uses the same gate as the String truncate: text that isNumeric rejects, or that BigDecimal
     * cannot parse, comes back unchanged.
     */
    public static String truncateDown(String str, int decimalDigits) {
        if (NumberUtils.isNumeric(str)) {
            try {
                BigDecimal decimal = new BigDecimal(str);
                return truncateDown(decimal, decimalDigits);
            } catch (NumberFormatException e) {
                Logger.logException(e);
            }
        }
        return str;
    }

    /**
     * Half up rounds ties away from zero: 2.345 at 2 digits gives "2.35" and -2.345 gives "-2.35".
     * A NaN or infinite d makes valueOf throw, which yields an empty string.
     */
    public static String roundHalfUp(double d, int decimalDigits) {
        String ret = "";
        try {
            BigDecimal decimal = BigDecimal.valueOf(d);
            decimal = decimal.setScale(decimalDigits, ROUND_HALF_UP);
            ret = decimal.toPlainString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * Only isDecimal text is parsed, so "+1", "1e3" and null give an empty string. ROUND_UP moves
     * away from zero: 1.201 at 2 digits gives "1.21" and -1.201 gives "-1.21".
     */
    public static String roundUp(String str, int decimalDigits) {
        String ret = "";
        if (isDecimal(str)) {
            try {
                BigDecimal decimal = new BigDecimal(str);
                decimal = decimal.setScale(decimalDigits, ROUND_UP);
                ret = decimal.toPlainString();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return ret;
    }

    /**
     * String.valueOf gives the same digits BigDecimal.valueOf would use, so results match
     * roundHalfUp. Failures are printed to the stack trace instead of logged.
     */
    public static String roundHalfUp2(double d, int decimalDigits) {
        String ret = "";
        try {
            BigDecimal decimal = new BigDecimal(String.valueOf(d));
            decimal = decimal.setScale(decimalDigits, ROUND_HALF_UP);
            ret = decimal.toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Parses the text directly, so exponent forms like "1e3" are accepted here although isDecimal
     * refuses them. Floor moves toward negative infinity: 1.239 at 2 digits gives "1.23" and
     * -1.231 gives "-1.24". Unparsable or null text gives an empty string.
     */
    public static String floor(String str, int decimalDigits) {
        String ret = "";
        try {
            BigDecimal decimal = new BigDecimal(str);
            decimal = decimal.setScale(decimalDigits, ROUND_FLOOR);
            ret = decimal.toPlainString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    public static String floor(BigDecimal d, int decimalDigits) {
        String ret = "";
        try {
            BigDecimal decimal = d.setScale(decimalDigits, ROUND_FLOOR);
            ret = decimal.toPlainString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * Ceiling moves toward positive infinity: 1.231 at 2 digits gives "1.24" and -1.239 gives
     * "-1.23". Unparsable or null text gives an empty string.
     */
    public static String ceil(String str, int decimalDigits) {
        String ret = "";
        try {
            BigDecimal decimal = new BigDecimal(str);
            decimal = decimal.setScale(decimalDigits, ROUND_CEILING);
            ret = decimal.toPlainString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    public static String ceil(BigDecimal d, int decimalDigits) {
        String ret = "";
        try {
            BigDecimal decimal = d.setScale(decimalDigits, ROUND_CEILING);
            ret = decimal.toPlainString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * 格式化 double percent(正数带+号)
     *
     * @param v             double
     * @param decimalDigits int
     * @return String
     */
    public static String formatSignedPercent(final double v, int decimalDigits) {
        // Multiplies by 100, then truncates with the half-up pre-step: 0.123456 at 2 digits gives
        // "+12.34%". Only positive values get a plus; negatives keep their own minus and zero has
        // no sign.
        return (v > 0 ? "+" : "") + truncate(v * 100, decimalDigits) + "%";
    }
    public static String formatPercent(final double v, int decimalDigits) {
        return truncate(v * 100, decimalDigits) + "%";
    }
    /**
     * 格式化 double
     *
     * @param v double
     * @return String
     */

    public static String formatThousands(double v) {
        // Always shows two decimals with grouping, using DecimalFormat's default half-even
        // rounding and default-locale symbols: 1234.5 gives "1,234.50".
        DecimalFormat df = new DecimalFormat("#,##0.00");
        return df.format(v);
    }

    /**
     * 格式化 BigDecimal
     *
     * @param decimal BigDecimal
     * @return String
     */
    public static String formatThousands(BigDecimal decimal, int decimalDigits) {
        // Applies truncate's round-then-cut, converts to double and reformats with two fixed
        // decimals, so decimalDigits only decides where the cut falls. For example, 1234.5678 with
        // 3 digits becomes 1234.567 and then "1,234.57".
        String tmp;
        String ret = "";
        try {
            tmp = decimal.setScale(decimalDigits + 2, ROUND_HALF_UP).toPlainString();
            decimal = new BigDecimal(tmp);
            double d = decimal.setScale(decimalDigits, ROUND_DOWN).doubleValue();
            ret = formatThousands(d);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return ret;
    }

    /**
     * Null or empty text gives an empty string. So does text BigDecimal cannot parse, and that
     * failure is printed to the stack trace.
     */
    public static String truncateDownOrEmpty(String str, int decimalDigits) {
        BigDecimal decimal;
        String ret = "";
        try {
            if (str != null && !str.equals("")) {
                decimal = new BigDecimal(str);
                ret = decimal.setScale(decimalDigits, ROUND_DOWN).toPlainString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike the double overload, this neither multiplies by 100 nor appends a percent sign; it
     * only cuts toward zero.
     */
    public static String formatPercent(BigDecimal decimal, int decimalDigits) {
        String ret = "";
        try {
            decimal = decimal.setScale(decimalDigits, ROUND_DOWN);
            ret = decimal.toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Integer.MIN_VALUE for fractionDigits leaves the shared format's previous digit limits in
     * place. Digits are cut, not rounded: 1234.5678 with 2 digits and grouping gives "1,234.56".
     */
    public static String formatFixed(double f, int fractionDigits, boolean isGroupingUsed) {
        try {
            if (fractionDigits != Integer.MIN_VALUE)
                numberFormat.setMinimumFractionDigits(fractionDigits);
            if (fractionDigits != Integer.MIN_VALUE)
                numberFormat.setMaximumFractionDigits(fractionDigits);
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            numberFormat.setGroupingUsed(isGroupingUsed);
            return numberFormat.format(f);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null, empty and unparsable text give 0, and the unparsable case is logged. "12.5", " 7" and
     * values beyond int range all count as unparsable.
     */
    public static int parseIntOrZero(String value) {
        int intValue = 0;
        if (value != null && value.length() != 0) {
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger.error(e.toString());
            }
        }
        return intValue;
    }

    /**
     * parseDouble trims surrounding whitespace and accepts forms such as "1e3" and "NaN"; null,
     * empty and other text give 0.0.
     */
    public static Double parseDoubleOrZero(String value) {
        Double doubleValue = 0.0D;
        if (value != null && value.length() != 0) {
            try {
                doubleValue = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                Logger.error(e.toString());
            }
        }
        return doubleValue;
    }

    /**
     * 按照指定小数点位数舍尾法格式化浮点数(即直接切掉多余的)
     *
     * @param d             BigDecimal
     * @param fractionDigits int
     * @param isGroupingUsed boolean
     * @return String
     */
    public static String formatFixed(BigDecimal d, int fractionDigits, boolean isGroupingUsed, String errorValue) {
        // Failures during formatting, such as a null d, return errorValue instead of throwing.
        try {
            if (fractionDigits != Integer.MIN_VALUE)
                numberFormat.setMinimumFractionDigits(fractionDigits);
            if (fractionDigits != Integer.MIN_VALUE)
                numberFormat.setMaximumFractionDigits(fractionDigits);
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            numberFormat.setGroupingUsed(isGroupingUsed);
            return numberFormat.format(d);
        } catch (Exception e) {
            return errorValue;
        }
    }

    /**
     * Keeps exactly the fraction digits the input carries: "1234.50" with grouping gives
     * "1,234.50". Without a dot, getDecimalPlaces returns -1, which the format treats as zero
     * digits. Neither parse is inside a catch, so an empty or unparsable d throws.
     */
    public static String formatFixed(String d, boolean isGroupingUsed) {
        int decimalDigits = NumberUtils.getDecimalPlaces(d);
        return formatFixed(new BigDecimal(d), decimalDigits, isGroupingUsed, "0");
    }

    /**
     * Only text with a dot after the first character is changed: "12.500" becomes "12.5", and
     * "12.000" becomes "12." and then "12". The lazy 0+? still removes the whole run because $
     * anchors it. Integers like "100" are left alone, and so is ".50" because its dot is at index
     * 0.
     */
    public static String stripTrailingZeros(String d) {
        String s = d;
        if (d == null) {
            s = d;
        } else if (d.indexOf(".") > 0) {
            s = d.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    public static String formatFixed(BigDecimal f, int fractionDigits, boolean isGroupingUsed) {
        return formatFixed(f, fractionDigits, isGroupingUsed, "");
    }

    public static String formatFixed(BigDecimal f, int fractionDigits) {
        return formatFixed(f, fractionDigits, false);
    }

    /**
     * Goes through String.valueOf, so the double's shortest decimal form is what gets formatted.
     * NaN and infinities cannot be parsed and are shown as zero, for example "0.00" with 2 digits.
     */
    public static String formatFixed(double f, int fractionDigits, boolean isGroupingUsed, String errorValue) {
        return formatFixed(String.valueOf(f), fractionDigits, isGroupingUsed, errorValue);
    }

    public static String formatFixed(double f, int fractionDigits) {
        return formatFixed(f, fractionDigits, false, "");
    }

    /**
     * Text BigDecimal cannot parse, including null, is formatted as zero; errorValue is returned
     * only when formatting itself fails.
     */
    public static String formatFixed(String f, int fractionDigits, boolean isGroupingUsed, String errorValue) {
        try {
            return formatFixed(new BigDecimal(f), fractionDigits, isGroupingUsed, errorValue);
        } catch (Exception e) {
            return formatFixed(BigDecimal.ZERO, fractionDigits, isGroupingUsed, errorValue);
        }
    }

    public static String formatFixed(String f, int fractionDigits, boolean isGroupingUsed) {
        return formatFixed(f, fractionDigits, isGroupingUsed, "");
    }

    public static String formatFixed(String f, int fractionDigits) {
        return formatFixed(f, fractionDigits, false);
    }

    /**
     * Object转Integer
     *
     * @param value        Object
     * @param defaultValue Integer
     * @return Integer
     */
    public static Integer toInteger(Object value, Integer defaultValue) {
        // Other Number types are narrowed with intValue, so 3.9 gives 3. Text must be a plain
        // integer; anything else, including null, gives defaultValue.
        if (value instanceof Integer) {
            return (Integer) value;
        } else {
            if (value instanceof Number) {
                return ((Number) value).intValue();
            } else {
                if (value instanceof CharSequence) {
                    try {
                        return Integer.valueOf(value.toString());
                    } catch (NumberFormatException ex) {
                        // do nothing.
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * String 转 BigDecimal
     *
     * @param str String
     * @return BigDecimal
     */
    public static BigDecimal toBigDecimal(String str) {
        // Text that isDecimal rejects, such as "1e3", "+1" or null, becomes zero instead of
        // throwing.
        if (isDecimal(str)) {
            return new BigDecimal(str);
        }
        return BigDecimal.ZERO;
    }

    /**
     * String 转 int
     *
     * @param str String
     * @return int
     */
    public static int toInt(String str) {
        // isInteger also matches "", "+" and "-", so a final digit is required as well. Text
        // beyond int range still passes both checks, and Integer.valueOf then throws.
        if (isInteger(str) && str.matches(".*\\d")) {
            return Integer.valueOf(str);
        }
        return 0;
    }

    /**
     * String转float
     *
     * @param str String
     * @return float
     */
    public static float toFloat(String str) {
        // Only isDecimal text is parsed; other text gives 0. A float keeps about seven significant
        // digits, so "16777217" becomes 16777216.
        if (isDecimal(str)) {
            return Float.valueOf(str);
        }
        return 0;
    }


    /**
     * Counts the digits after the dot in the plain form: "1.50" gives 2, and "1E-3", read as
     * 0.001, gives 3. Text with no dot, such as "15" or "1.5E+3" (1500), gives -1, as does null or
     * empty input. Unparsable text throws.
     */
    public static int getDecimalPlaces(String s) {
        int decimalNum = -1;
        if (!TextUtils.isEmpty(s)) {
            BigDecimal decimal = new BigDecimal(s);
            String v = decimal.toPlainString();
            int indexOfDot = v.indexOf('.');
            if (indexOfDot > 0) {
                decimalNum = v.length() - 1 - indexOfDot;
            }
        }
        return decimalNum;
    }


    /**
     * 按照指定总位数和小数点位数格式化浮点数
     * 规则为：
     *      1.整数长度 = 总长度 - 小数点位数 - 1;(要留一位给小数点)
     *      2.总长度 < 指定总位数，则只显示最大小数位数
     *      3.总长度 >= 指定总位数，则
     *             a.如果整数长度 > 指定整数位数，则舍弃所有小数
     *             b.如果整数长度 <= 指定整数位数，则只显示指定小数位数舍去多余的
     *             e.如果整数长度 < 指定整数位数， 则保留小于指定总位数的所有位数
     *
     * @param value      准备格式化的浮点字符串数值
     * @param maxNum     指定总位数(含整数+小数点+小数位数)
     * @param decimalNum 指定小数位数
     * @return 格式化后的字符串
     */
    public static String formatSignificant(String value, int maxNum, int decimalNum) {
        String result = "";
        // An empty value, or decimalNum above maxNum, gives an empty string. Positions count
        // characters, so a leading minus takes one slot.
        if (!TextUtils.isEmpty(value) && decimalNum <= maxNum) {
            int dotNum = value.indexOf('.');
            // Integer digits that still leave room for the dot and decimalNum decimals: maxNum 8
            // with decimalNum 2 gives 5. The examples below use these values.
            int intNum = maxNum - decimalNum - 1;

            // No dot: "123" leaves 4 places, more than 2, so it gets 2 decimals as "123.00".
            // "1234567" leaves 0 places and stays "1234567". Eight or more characters come back
            // unchanged.
            if (dotNum <= -1) {
                int valueNum = value.length();
                if (valueNum >= maxNum) {
                    result = value;
                } else {
                    int result2Num = maxNum - valueNum - 1;
                    if (result2Num < decimalNum) {
                        result = NumberUtils.truncate(value, result2Num);
                    } else {
                        result = NumberUtils.truncate(value, decimalNum);
                    }
                }

            } else if (dotNum >= maxNum - 1) {
                result = NumberUtils.truncate(value, 0);
            } else if (dotNum <= intNum) {
                result = NumberUtils.truncate(value, decimalNum);
            } else if (dotNum < (maxNum - 1)) {
                int lengthD = maxNum - 1 - dotNum;
                result = NumberUtils.truncate(value, lengthD);
            }
        }
        return result;
    }

    /**
     * Shortens a number to a few characters with a K, M or B suffix. Empty input gives an empty
     * string, and unparsable text throws because the parse is not caught.
     */
    public static String abbreviate(String value){
        String result = "";
        if(!TextUtils.isEmpty(value)) {
            final BigDecimal values = new BigDecimal(value);
            if (values.compareTo(new BigDecimal("1000000000")) >= 0) {
                // Dividing by a power of ten always terminates, so the exact divide cannot throw.
                // The quotient's first four characters are kept and a trailing dot is dropped.
                // Digits are cut, not rounded: 1999999999 becomes 1.999999999 and then "1.99B".
                final BigDecimal bigValue = values.divide(new BigDecimal(1000000000));
                String bigValueStr = bigValue.toPlainString();
                if(bigValueStr.length() > 4){
                    if(bigValueStr.substring(0,4).endsWith(".")){
                        result = bigValueStr.substring(0,3) + "B";
                    }else{
                        result = bigValueStr.substring(0,4) + "B";
                    }
                }else{
                    result = bigValue.toPlainString() + "B";
                }
            }else if (values.compareTo(new BigDecimal("1000000")) >= 0 && values.compareTo(new BigDecimal("1000000000")) < 0) {
                // 123456789 gives 123.456789, whose first four characters "123." end in a dot, so
                // the result is "123M". 2500000 gives 2.5, short enough to show whole as "2.5M".
                final BigDecimal bigValue = values.divide(new BigDecimal(1000000));
                String bigValueStr = bigValue.toPlainString();
                if(bigValueStr.length() > 4){
                    if(bigValueStr.substring(0,4).endsWith(".")){
                        result = bigValueStr.substring(0,3) + "M";
                    }else{
                        result = bigValueStr.substring(0,4) + "M";
                    }
                }else{
                    result = bigValue.toPlainString() + "M";
                }
            }else if(values.compareTo(new BigDecimal("1000")) >= 0 && values.compareTo(new BigDecimal("1000000")) < 0){
                final BigDecimal bigValue = values.divide(new BigDecimal(1000));
                String bigValueStr = bigValue.toPlainString();
                if(bigValueStr.length() > 4){
                    if(bigValueStr.substring(0,4).endsWith(".")){
                        result = bigValueStr.substring(0,3) + "K";
                    }else{
                        result = bigValueStr.substring(0,4) + "K";
                    }
                }else{
                    result = bigValue.toPlainString() + "K";
                }
            }else if(values.compareTo(new BigDecimal("1000")) < 0 && values.compareTo(BigDecimal.ONE) >= 0){
                // Values from 1 up to 1000 keep at most five characters: 123.456789 gives "123.4".
                result = values.toPlainString();
                if(result.length() > 5){
                    result = result.substring(0,5);
                }
            }else {
                // Values below 1, which include zero and negatives, land here. From -1000 down,
                // the method recurses on the magnitude, so -2500000 gives "-2.5M". Other values
                // keep at most six characters, so 0.1234567 gives "0.1234" and -999.99 gives
                // "-999.9".
                result = values.toPlainString();
                if(values.compareTo(new BigDecimal("-1000")) <= 0){
                    result = "-" + abbreviate(values.negate().toPlainString());
                }else if(result.length() > 6){
                    result = result.substring(0,6);
                }
            }
        }
        return result;
    }
}
