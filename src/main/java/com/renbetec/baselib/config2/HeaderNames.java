/*
 * Names of the six HB- request headers that describe the app and the device: app type, client, app
 * version, OS version, device type and language.
 */
package com.renbetec.baselib.config2;

public class HeaderNames {

    public static final String appTypeHeader = "HB-APP-TYPE";
    public static final String appClientHeader = "HB-APP-CLIENT";
    public static final String appVersionHeader = "HB-APP-VERSION";
    public static final String osVersionHeader = "HB-OS-VERSION";
    public static final String deviceTypeHeader = "HB-DEVICE-TYPE";
    public static final String deviceLangHeader = "HB-DEVICE-LANG";
}
