/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): isEmpty = Android's TextUtils.isEmpty. */
package com.renbetec.vulcan.utils;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
