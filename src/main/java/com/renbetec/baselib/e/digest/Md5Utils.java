/*
 * Computes lowercase hexadecimal MD5 digests, either of raw bytes or of a string with one of two
 * fixed salt constants appended. The salted variants build on md5Hex, which in turn uses toHex to
 * format the 16-byte digest as 32 hex characters.
 */
package com.renbetec.baselib.e.digest;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * Returns an empty string instead of throwing if the digest cannot be computed, so callers
     * cannot tell a failure from a result.
     */
    public static String md5Hex(byte[] buffer) {
        String s = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(buffer);
            byte[] bytes = digest.digest();
            s = toHex(bytes, "");
        } catch (Exception ex) {

        }
        return s;
    }

    /**
     * The sep argument is not used; bytes are joined with no separator, two characters each.
     */
    public static String toHex(byte[] buffer, String sep) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer) {
            // Masking with 0xFF turns signed bytes into 0..255, so -1 becomes "ff"; values below
            // 16 give one digit and get a leading zero, so 0x0A becomes "0a".
            if (Integer.toHexString(b & 0xFF).length() == 1) {
                sb.append("0").append(Integer.toHexString(b & 0xFF));
            } else {
                sb.append(Integer.toHexString(b & 0xFF));
            }
        }
        return sb.toString();
    }

    /**
     * sign计算方式: md5(params + 盐值)
     */
    public static String md5WithMotoSalt(String params) {
        String ret = "";
        try {
            // String.getBytes() uses the platform default charset, so non-ASCII params hash
            // differently on platforms with different defaults.
            ret = md5Hex((params + "<SIGN_SALT_1>").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * sign计算方式: md5(params + 盐值)
     */
    public static String md5WithNonoSalt(String params) {
        String ret = "";
        try {
            ret = md5Hex((params + "<SIGN_SALT_2>").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
