/*
 * Thin static wrappers that log search-screen button taps and symbol taps through EventLogger
 * under fixed event names.
 */
package com.renbetec.search.tracking;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class SearchTracker {

    public static void trackSearchClick(Context context, String btnName) {
        EventLogger.logButtonEvent(context, "app_search_click", btnName);
    }

    public static void trackSymbolClick(Context context, String symbolCode) {
        EventLogger.logSymbolEvent(context, "app_search_symbol_click", symbolCode);
    }
}
