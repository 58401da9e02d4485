/*
 * Thin wrappers that send OTC analytics events through EventLogger, each with a fixed event name
 * and the caller's value. trackClick, trackOrderClick and trackOrderDetailClick log button events,
 * while trackFilterConfirm, trackFilterVerify and trackPaymentTypeClick log type events.
 */
package com.renbetec.otc.tracking;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class OtcTracker {

    /**
     * The merchant detail ad listener passes buy, sell, buy_limited or sell_limited as the value.
     */
    public static void trackClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_OTC_click", value);
    }

    public static void trackFilterConfirm(Context context, String value) {
        EventLogger.logTypeEvent(context, "app_OTC_filter_confirm_click", value);
    }

    public static void trackOrderClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_OTC_order_click", value);
    }

    public static void trackOrderDetailClick(Context context, String value) {
        EventLogger.logButtonEvent(context, "app_OTC_order_detail_click", value);
    }

    public static void trackFilterVerify(Context context, String value) {
        EventLogger.logTypeEvent(context, "app_OTC_order_filterVerify_click", value);
    }

    public static void trackPaymentTypeClick(Context context, String value) {
        EventLogger.logTypeEvent(context, "app_payment_OTC_type_click", value);
    }

}
