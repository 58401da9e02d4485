/*
 * Static helpers that send fixed analytics event names through EventLogger, with a caller-given
 * source or action string. Button, content and type events go through different logger methods.
 * The class keeps no state.
 */
package com.renbetec.lock.tracking;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class LockRewardTracker {

    public static void trackLockingRewardClick(Context context, String source) {
        EventLogger.logButtonEvent(context, "app_lockingReward_click", source);
    }

    public static void trackDetailClick(Context context, String action) {
        EventLogger.logContentEvent(context, "app_lockingReward_detail_click", action);
    }

    public static void trackMessageClick(Context context, String action) {
        EventLogger.logButtonEvent(context, "app_lockingReward_message_click", action);
    }

    public static void trackOrderClick(Context context, String action) {
        EventLogger.logButtonEvent(context, "app_lockingReward_order_click", action);
    }

    public static void trackOrderFilterVerifyClick(Context context, String action) {
        EventLogger.logTypeEvent(context, "app_LR_order_filter_verify_click", action);
    }

    public static void trackOrderDetailClick(Context context, String action) {
        EventLogger.logButtonEvent(context, "app_LR_order_detail_click", action);
    }

}
