/*
 * Records an invitation click as a button event, tagged with the page the click came from.
 */
package com.renbetec.invite.analytics;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class InvitationTracker {

    public static void trackClick(Context context, String sourcePage) {
        EventLogger.logButtonEvent(context, "app_invitation_click", sourcePage);
    }
}
