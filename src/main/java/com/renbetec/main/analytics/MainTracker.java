package com.renbetec.main.analytics;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class MainTracker {

    /**
     * Logs a bottom tab click under "app_tab_click", with the tab's name as the button.
     */
    public static void track(Context context, String tab) {
        EventLogger.logButtonEvent(context, "app_tab_click", tab);
    }
}
