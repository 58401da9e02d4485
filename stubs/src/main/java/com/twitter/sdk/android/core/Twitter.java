/* Stand-in for Twitter Kit core (com.twitter.sdk.android:twitter-core, not served): only the members the app calls. */
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
