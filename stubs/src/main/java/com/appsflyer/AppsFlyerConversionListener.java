/* Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk, not served): only the members the app calls. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onInstallConversionFailure(String errorMessage);

    void onAttributionFailure(String errorMessage);
}
