/*
 * Caches device identifiers, reading the telephony IMEI and IMSI only while READ_PHONE_STATE is
 * granted, and derives an MD5 hash from them. It also offers a root check, a UUID built from Build
 * fields, and small Build-based checks. Every cache is a static field where an empty value means
 * "not read yet". While a value stays empty it is looked up again on each call.
 */
package com.renbetec.app.device;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.RootDetector;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.permission.PermissionUtils;

import java.util.UUID;

public class DeviceInfo {
    /**
     * Holds the MD5 hex of whichever identifier was found first. It stays empty until that
     * identifier exists.
     */
    private static String hashedDeviceId = "";
    private static String hashedSubscriberId = "";
    private static String subscriberId = "";
    private static String deviceId = "";
    private static String cachedAppChannel = "";
    private static String cachedAppVersion = "";
    private static String cachedAppToken = "";
    private static long lastUpdateTime = 0L;
    private static String cachedAppId = "";
    private static DisplayMetrics displayMetrics = null;
    private static String deviceUuid = null;


    /**
     * Without the permission the cached id stays empty and is retried on the next call.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) HuobiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            if (PermissionUtils.hasPermissions(HuobiApplication.getInstance(), permissions)) {
                deviceId = tm.getDeviceId();
            }
        }
        return deviceId;
    }

    /**
     * 获取不可逆的设备唯一标识，优先获取IMEI，再获取IMSI，都没有则返回空字符串。
     */
    public static String getHashedDeviceId() {
        try {
            if (TextUtils.isEmpty(hashedDeviceId)) {
                String did = getDeviceId();
                // Prefers the device id (IMEI) and falls back to the subscriber id (IMSI). When
                // both are empty it returns "" and caches nothing.
                if (TextUtils.isEmpty(did)) {
                    did = getSubscriberId();
                    if (TextUtils.isEmpty(did)) {
                        return "";
                    }
                }
                // The id is repeated three times before hashing; "abc" becomes the 32-character
                // MD5 hex of "abcabcabc".
                String md5String = Md5Utils.md5Hex((did + did + did).getBytes());
                hashedDeviceId = md5String;
            }
        } catch (Exception e) {
            // On any exception the error is logged and the current cached value is returned, which
            // is "" if nothing was cached before.
            Logger.logException(e);
        }
        return hashedDeviceId;
    }

    /**
     * 获取SIM卡的IMSI码
     */
    public static String getSubscriberId() {
        if (TextUtils.isEmpty(subscriberId)) {
            TelephonyManager tm = (TelephonyManager) HuobiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            if (PermissionUtils.hasPermissions(HuobiApplication.getInstance(), permissions)) {
                subscriberId = tm.getSubscriberId();
            }
        }
        return subscriberId;
    }

    public static boolean isRooted() {
        // True as soon as any one of the three RootDetector checks succeeds.
        return RootDetector.hasBuildTags() || RootDetector.hasSuBinary() || RootDetector.hasSuperuserApk();
    }


    public static String generateDeviceUuid() {
        // Builds "35" plus one digit per Build field, each digit being that field's length mod 10.
        // A BOARD of length 7 contributes "7", so the result is 9 digits long.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        String serial = null;
        try {
            // SERIAL is read by reflection. Any failure, including a null value, falls back to the
            // literal "serial", so devices with equal field-length digits then get the same UUID.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial"; // 隨便一個初始化
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * With isCached true the first generated value is kept for later calls; with false a new one
     * is computed, and it comes out the same for the same Build values.
     */
    public static String getDeviceUuid(boolean isCached) {
        if (isCached) {
            if (TextUtils.isEmpty(deviceUuid)) {
                deviceUuid = generateDeviceUuid();
            }
            return deviceUuid;
        }
        return generateDeviceUuid();
    }


    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns true if this device is made by Huawei.
     */
    public static boolean isHuaweiDevice() {
        // Compares the manufacturer case-insensitively with one fixed name.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
