/*
 * Starts AppsFlyer tracking and saves the install's media source as a campaign in preferences,
 * where getCampaign reads it back. Until the conversion callback has stored a value, getCampaign
 * returns its default. A later conversion result overwrites the saved one.
 */
package com.renbetec.statistics;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.config2.SignKeys;
import com.renbetec.baselib.util.PrefUtil;

import java.util.Map;

public class AppsFlyerHelper {

    public static void init() {
        AppsFlyerLib.getInstance().startTracking(HuobiApplication.getInstance2(), SignKeys.signKeyFallback);

        AppsFlyerLib.getInstance().registerConversionListener(HuobiApplication.getInstance2(), new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
                // Map.get returns null when "media_source" is absent, and that null is what gets
                // stored.
                saveCampaign(map.get("media_source"));
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        });
    }


    public static void trackRegistration() {
        // The event is sent with no extra values.
        AppsFlyerLib.getInstance().trackEvent(HuobiApplication.getInstance2(), "af_complete_registration", null);
    }

    public static String getCampaign() {
        // Returns the default string when no campaign has been saved under this key.
        return PrefUtil.getString("user_config", "config_app_appsflyer_campaign", "11113900");
    }

    public static void saveCampaign(String campaign) {
        PrefUtil.putString("user_config", "config_app_appsflyer_campaign", campaign);
    }

}
