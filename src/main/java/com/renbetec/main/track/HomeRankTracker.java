package com.renbetec.main.track;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class HomeRankTracker {

    /**
     * Logs a pair tapped in the home page's rise ranking.
     */
    public static void trackRiseClick(Context context, String symbol) {
        EventLogger.logSymbolEvent(context, "app_home_rise_click", symbol);
    }

    /**
     * Logs a pair tapped in the home page's turnover ranking.
     */
    public static void trackTurnoverClick(Context context, String symbol) {
        EventLogger.logSymbolEvent(context, "app_home_turnover_click", symbol);
    }
}
