package com.renbetec.utils;

import android.text.TextUtils;

import com.renbetec.baselib.util.PrefUtil;

/**
 * Whether a login must first pass the gesture check: true once a gesture has been saved under
 * GESTURE_KEY (the gesture screens write and clear it).
 */
public class SecurityVerificationHelper {

    public static final String GESTURE_KEY = "config_gesture_info";

    public static boolean isVerificationRequired() {
        return !TextUtils.isEmpty(PrefUtil.getString("user_config", GESTURE_KEY, ""));
    }
}
