/*
 * Builds a URL by placing a lowercase language code, chosen from the stored app language
 * preference, between a prefix and a suffix.
 */
package com.renbetec.utils;

import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.PrefUtil;

import java.util.Locale;

public class LocalizedUrlUtils {

    /**
     * 在 previous 与 url 之间拼入当前应用语言对应的语言码
     */
    public static String buildLocalizedUrl(String previous, String url) {
        // Kept when the preference matches none of the locales below; the preference itself
        // defaults to the English locale string.
        String lang = "en-us";
        String langSettings = PrefUtil.getString("user_config", "config_app_language", Locale.ENGLISH.toString());
        // Each test is an exact match against a Locale's toString form, so a value with another
        // region or spelling falls through to en-us; only the two Chinese cases keep a region, as
        // zh-cn or zh-tw.
        if (langSettings.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            lang = "zh-cn";
        } else if (langSettings.equals(Locale.JAPAN.toString())) {
            lang = "ja";
        } else if (langSettings.equals(Locale.GERMAN.toString())) {
            lang = "de";
        } else if (langSettings.equals(LocaleManager.RUSSIAN.toString())) {
            lang = "ru";
        } else if (langSettings.equals(Locale.FRENCH.toString())) {
            lang = "fr";
        } else if (langSettings.equals(Locale.KOREA.toString())) {
            lang = "ko";
        } else if (langSettings.equals(LocaleManager.PORTUGUESE.toString())) {
            lang = "pt";
        } else if (langSettings.equals(LocaleManager.VIETNAMESE.toString())) {
            lang = "vi";
        } else if (langSettings.equals(Locale.TAIWAN.toString())) {
            lang = "zh-tw";
        } else if (langSettings.equals(LocaleManager.THAI.toString())) {
            lang = "th";
        } else if (langSettings.equals(LocaleManager.SPANISH.toString())) {
            lang = "es";
        }

        // No separators are added, so previous "a/" and url "/b" with a Japanese setting give
        // "a/ja/b".
        return previous + lang + url;
    }
}
