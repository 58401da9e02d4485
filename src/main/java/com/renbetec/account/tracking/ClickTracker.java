/*
 * Static helpers that send named click events through EventLogger, passing the caller's context
 * and value through unchanged. Seven of the methods call logButtonEvent with one fixed event name
 * each. trackContactMediaClick instead wraps the value in a Bundle under the key media and calls
 * logEvent.
 */
package com.renbetec.account.tracking;

import android.content.Context;
import android.os.Bundle;

import com.renbetec.statistics.EventLogger;

/**
 * <点击事件埋点>
 */
public class ClickTracker {

    /**
     * Event names are fixed string literals, and the value is forwarded without any check, so a
     * null or empty value reaches EventLogger as is.
     */
    public static void trackMineClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_mine_click", value);
    }

    public static void trackPaymentClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_payment_click", value);
    }

    public static void trackSecurityClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_security_click", value);
    }
    public static void trackContactClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_contact_click", value);
    }
    public static void trackContactMediaClick(Context context, String value) {
        // Unlike the other methods, this one sends the value as a Bundle parameter named media
        // rather than as a button value, so it reaches logEvent as an event parameter.
        Bundle bundle = new Bundle();
        bundle.putString("media", value);
        EventLogger.logEvent(context, "app_contact_media_click",bundle);
    }
    public static void trackSettingClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_setting_click", value);
    }
    public static void trackAboutClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_about_click", value);
    }

    public static void trackPersonalClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_personal_click", value);
    }
}
