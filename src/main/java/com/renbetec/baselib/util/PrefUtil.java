/*
 * Typed access to named preference groups through SpUtils, storing ints and longs as decimal text
 * and URL-decoding strings on read, plus a once-a-day check against the default shared
 * preferences.
 */
package com.renbetec.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class PrefUtil {


    /**
     * True when no timestamp is stored or at least 86,400,000 ms (24 hours) have passed since it.
     */
    public static boolean shouldShowHome(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        long shouldShow = prefs.getLong("HOMEACTIVITY_SHOWTIME_KEY", 0);

        return shouldShow == 0 || ((System.currentTimeMillis() - shouldShow) >= (1000 * 60 * 60 * 24));
    }

    public static String getString(String strFildName, String field) {
        return Uri.decode(SpUtils.getString(strFildName, field, ""));
    }

    public static boolean getBoolean(String strFildName, String field) {
        return SpUtils.getBoolean(strFildName, field, false);
    }

    public static boolean getBoolean(String strFildName, String field, boolean defaultValue) {
        return SpUtils.getBoolean(strFildName, field, defaultValue);
    }

    public static String getString(String strFildName, String field, String defaultvalue) {
        String result = SpUtils.getString(strFildName, field, defaultvalue);
        // A value equal to the default is returned undecoded, so callers get their default exactly
        // as passed.
        if (!result.equals(defaultvalue)) {
            result = Uri.decode(result);
        }
        return result;
    }

    public static int getInt(String strFildName, String field) {
        int result = 0;
        // Any exception from parsing is logged and the method returns 0.
        try {
            result = NumberUtils.toInt(getString(strFildName, field));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static int getInt(String strFildName, String field, int defaultValue) {
        // The default travels as text, e.g. 5 becomes "5", and comes back through the same parse
        // as a stored value.
        return NumberUtils.toInt(getString(strFildName, field, defaultValue + ""));
    }

    public static boolean putString(String strFildName, String strFildField, String value) {
        SpUtils.putString(strFildName, strFildField, value);
        // Returns true whatever the write does; the value is stored as given, not encoded.
        return true;
    }

    public static boolean putBoolean(String strFildName, String strFildField, boolean value) {
        SpUtils.putBoolean(strFildName, strFildField, value);
        return true;
    }

    public static boolean putInt(String strFildName, String strFildField, int value) {
        return putString(strFildName, strFildField, String.valueOf(value));
    }

    /**
     * Stored as decimal text, so it is read back through the string-based getters.
     */
    public static boolean putLong(String strFildName, String strFildField, long value) {
        return putString(strFildName, strFildField, String.valueOf(value));
    }
}
