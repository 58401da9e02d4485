/*
 * Logs a K-line click as a button event named app_k_line_click, with the chart type as its value.
 */
package com.renbetec.market.kline;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class KlineClickTracker {

    public static void trackKlineClick(Context context, String klineType) {
        EventLogger.logButtonEvent(context, "app_k_line_click", klineType);
    }
}
