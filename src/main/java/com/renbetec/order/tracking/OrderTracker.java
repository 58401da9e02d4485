/*
 * Logs an order click under a fixed event name, tagged with the caller's label.
 */
package com.renbetec.order.tracking;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class OrderTracker {
    public static void logOrderClick(Context appContext, String label) {
        EventLogger.logButtonEvent(appContext, "app_order_click", label);
    }
}
