package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stands for Firebase Analytics (not served): events are dropped.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }
}
