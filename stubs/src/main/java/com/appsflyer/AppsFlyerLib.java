/* Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served): attribution is not reachable here, so nothing is sent. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
