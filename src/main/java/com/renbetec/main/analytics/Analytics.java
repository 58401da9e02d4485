package com.renbetec.main.analytics;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class Analytics {

    /**
     * Logs a click on the home page under "app_home_click", with the entry's name as the button.
     */
    public static void onEvent(Context context, String button) {
        EventLogger.logButtonEvent(context, "app_home_click", button);
    }

    /**
     * Logs a click on a home notice under "app_home_notice_click", with the notice id as content.
     */
    public static void onNoticeClick(Context context, String id) {
        EventLogger.logContentEvent(context, "app_home_notice_click", id);
    }
}
