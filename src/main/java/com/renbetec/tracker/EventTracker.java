package com.renbetec.tracker;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts the analytics SDK that EventLogger sends events to.
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void init(Context context) {
        FirebaseAnalytics.getInstance(context);
    }
}
