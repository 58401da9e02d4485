package com.renbetec.utils;

import android.content.Context;

import com.renbetec.baselib.util.LocaleManager;

import java.util.Locale;

/** The app's language as the server wants it, and the locale checks of the screens. */
public class ContextUtils {

    /** The language header of the chosen app language, e.g. "en-us" or "zh-cn". */
    public static String getLanguage() {
        return LocaleManager.getInstance().getLanguageHeader();
    }

    /** The chosen app locale as "language_COUNTRY", e.g. "en_US". */
    public static String getLocaleString() {
        return LocaleManager.getInstance().getSavedLocale().toString();
    }

    public static boolean isChinese(Context context) {
        return LocaleManager.getInstance().isChinese();
    }

    public static boolean isEnglish(Context context) {
        return Locale.ENGLISH.getLanguage().equals(LocaleManager.getInstance().getSavedLocale().getLanguage());
    }

    /** Handicap style 1 (the Chinese style) shows a rise in red, style 0 in green. */
    public static boolean isRedUp(Context context) {
        return UserConfig.getInstance().isHandicapStyleOne();
    }
}
