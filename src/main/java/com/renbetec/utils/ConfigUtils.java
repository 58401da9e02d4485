/*
 * Holds a shared, changeable maxCount and reads string values, with a fallback default, from the
 * "user_config" preferences.
 */
package com.renbetec.utils;

import android.content.Context;

import com.renbetec.baselib.util.PrefUtil;

public class ConfigUtils {
    public static int maxCount = 300;

    public static String getUserConfigValue(Context context, String key, String defaultValue) {
        return PrefUtil.getString("user_config", key, defaultValue);
    }
}
