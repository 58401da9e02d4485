/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): the Wi-Fi MAC address and Android ID from Android's own APIs; the device ID is the app's DeviceInfo.getDeviceId(). */
package com.renbetec.vulcan.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.renbetec.app.device.DeviceInfo;

public class DeviceInfoUtils {
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }
}
