/*
 * Picks the language tag for OTC use. It returns the stored header from LocaleManager when that is
 * one of thirteen supported tags, and "en-US" otherwise.
 */
package com.renbetec.otc.helper;

import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.otc.repository.OtcCountryRepository;
import com.renbetec.otc.source.MarketListener;

public class OtcLocaleHelper {
    private static MarketListener listener = new OtcCountryRepository();

    public static String getSupportedLocale() {
        String currentLang = LocaleManager.getInstance().getStoredHeader();
        // A null or unlisted header, such as "it-IT", fails every equals check and falls back to
        // "en-US". Matching is exact, so "en-us" falls back as well.
        if (!"en-US".equals(currentLang)
                && !"vi-VI".equals(currentLang)
                && !"th-TH".equals(currentLang)
                && !"zh-CN".equals(currentLang)
                && !"zh-TW".equals(currentLang)
                && !"ko-KR".equals(currentLang)
                && !"ja-JP".equals(currentLang)
                && !"ru-RU".equals(currentLang)
                && !"fr-FR".equals(currentLang)
                && !"es-ES".equals(currentLang)
                && !"de-DE".equals(currentLang)
                && !"in-ID".equals(currentLang)
                && !"pt-PT".equals(currentLang)
        ) {
            return "en-US";
        }
        return currentLang;
    }


}
