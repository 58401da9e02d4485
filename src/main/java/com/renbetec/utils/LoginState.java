/*
 * Reports logged in when the static token, initially null, is non-empty.
 */
package com.renbetec.utils;

import android.text.TextUtils;

public class LoginState {
    private static String token = null;

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }
}
