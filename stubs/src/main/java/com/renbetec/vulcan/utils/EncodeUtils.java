/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): encode = the bytes as hex text, through the app's Md5Utils.toHex. */
package com.renbetec.vulcan.utils;

import com.renbetec.baselib.e.digest.Md5Utils;

public class EncodeUtils {
    public static String encode(byte[] bytes) {
        return Md5Utils.toHex(bytes, "");
    }
}
