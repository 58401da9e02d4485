/*
 * Keeps the app language in preferences and applies it: init picks a language on first run from
 * configured tags and the system locale, setLocale pushes it into app resources and stores both a
 * locale string and a language header string, and getSavedLocale maps the stored string back to
 * one supported Locale. wrapContext gives Android O and newer a context built from the saved
 * locale, and a lifecycle callback reapplies it whenever an activity is created while the default
 * locale differs.
 */
package com.renbetec.baselib.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renbetec.baselib.R;
import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.core.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleManager {

    /**
     * Single shared instance; the override fields live here, while the chosen language itself
     * lives in preferences.
     */
    private static final LocaleManager INSTANCE = new LocaleManager();

    public static LocaleManager getInstance() {
        return INSTANCE;
    }

    public Locale getSystemLocale() {
        return DEFAULT_LOCALE;
    }



    private LocaleManager() {

    }

    /**
     * Snapshot of the default locale taken when this class loads; getSystemLocale keeps returning
     * it even if the default changes later.
     */
    private static final Locale DEFAULT_LOCALE;

    static {
        DEFAULT_LOCALE = Locale.getDefault();
    }

    /**
     * Set and read only through its accessors.
     */
    private boolean overridden;

    public boolean isOverridden() {
        return overridden;
    }

    /**
     * When non-empty, getLanguageHeader returns it as is, bypassing the stored header.
     */
    private String languageOverride;

    public void setLanguageOverride(String languageOverride) {
        this.languageOverride = languageOverride;
    }

    public String getStoredHeader() {
        return PrefUtil.getString("user_config", "config_app_language_header", "en-US");
    }

    /**
     * Example: with no override, a stored "in-ID" becomes "id-ID" and then "id-id", and "zh-TW"
     * becomes "zh-tw"; the override itself is not lowercased.
     */
    public String getLanguageHeader() {
        String languageHeader;
        if (!TextUtils.isEmpty(languageOverride)) {
            languageHeader = languageOverride;
        } else {
            languageHeader = getStoredHeader();
            if ("in-ID".equals(languageHeader)) {
                languageHeader = "id-ID";
            }
            languageHeader = languageHeader.toLowerCase();
        }
        return languageHeader;
    }

    /**
     * Changes the application Resources configuration in place, so the context argument only
     * serves to reach them, then persists the choice.
     */
    public void setLocale(Context context, Locale switchLocale) {
        Resources resources = context.getApplicationContext().getResources(); // 获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration(); // 获得设置对象

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(switchLocale);
        } else {
            config.locale = switchLocale;
        }

        //改变apk内部语言
        resources.updateConfiguration(config, dm);
        // Stored after the update, so getSavedLocale afterwards returns the mapped form of this
        // locale.
        LocaleManager.getInstance().persistLanguage(switchLocale);
    }

    /**
     * Below Android O the context is returned unchanged, so only setLocale's resource update
     * applies there.
     */
    public Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return this.createLocaleContext(context);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Context createLocaleContext(Context context) {
        Resources resources = context.getResources();

        //获取保存的语言设置
        Locale locale = getSavedLocale();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Sets both the primary locale and a one-entry list so list-based lookups see the same
        // language.
        configuration.setLocales(new LocaleList(locale));

        return context.createConfigurationContext(configuration);
    }

    /**
     * Matches on the full toString form, so a locale must equal a constant exactly; e.g. THAI
     * "th_TH" stores header "th-TH", while "de_DE" differs from GERMAN's "de" and falls back to
     * "en-US".
     */
    private void persistLanguage(Locale locale) {
        PrefUtil.putString("user_config", "config_app_language", locale.toString());
        if (locale.toString().equals(VIETNAMESE.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "vi-VI");
        } else if (locale.toString().equals(THAI.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "th-TH");
        } else if (locale.toString().equals(PORTUGUESE.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "pt-PT");
        } else if (locale.toString().equals(Locale.GERMAN.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "de-DE");
        } else if (locale.toString().equals(SPANISH.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "es-ES");
        } else if (locale.toString().equals(Locale.FRENCH.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "fr-FR");
        } else if (locale.toString().equals(RUSSIAN.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "ru-RU");
        } else if (locale.toString().equals(Locale.JAPAN.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "ja-JP");
        } else if (locale.toString().equals(Locale.KOREA.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "ko-KR");
        } else if (locale.toString().equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "zh-CN");
        } else if (locale.toString().equals(Locale.TAIWAN.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "zh-TW");
        } else if (locale.toString().equals(INDONESIAN.toString())) {
            PrefUtil.putString("user_config", "config_app_language_header", "in-ID");
        } else {
            PrefUtil.putString("user_config", "config_app_language_header", "en-US");
        }
    }

    public static final Locale RUSSIAN = new Locale("ru", "RU");
    public static final Locale SPANISH = new Locale("es", "ES");
    public static final Locale PORTUGUESE = new Locale("pt", "PT");
    public static final Locale VIETNAMESE = new Locale("vi", "VN");
    public static final Locale THAI = new Locale("th", "TH");
    /**
     * Empty country, so its string carries no "_" region part.
     */
    public static final Locale INDONESIAN = new Locale("in", "");

    /**
     * Compares only the language before "_" with each constant, in this order, and returns that
     * constant: e.g. stored "pt_BR" yields PORTUGUESE and "en_GB" yields ENGLISH. Traditional
     * Chinese needs the exact "zh_TW" string; every other Chinese form and any unlisted language
     * fall back to SIMPLIFIED_CHINESE.
     */
    public Locale getSavedLocale() {
        // Without a stored value, the locale captured at class load decides.
        String locale = PrefUtil.getString("user_config", "config_app_language", DEFAULT_LOCALE.toString());
        if (stripRegion(locale).equals(stripRegion(INDONESIAN.toString()))) {
            return INDONESIAN;
        } else if (stripRegion(locale).equals(stripRegion(VIETNAMESE.toString()))) {
            return VIETNAMESE;
        } else if (stripRegion(locale).equals(stripRegion(THAI.toString()))) {
            return THAI;
        } else if (stripRegion(locale).equals(stripRegion(PORTUGUESE.toString()))) {
            return PORTUGUESE;
        } else if (stripRegion(locale).equals(Locale.GERMAN.toString())) {
            return Locale.GERMAN;
        } else if (stripRegion(locale).equals(stripRegion(SPANISH.toString()))) {
            return SPANISH;
        } else if (stripRegion(locale).equals(Locale.FRENCH.toString())) {
            return Locale.FRENCH;
        } else if (stripRegion(locale).equals(stripRegion(RUSSIAN.toString()))) {
            return RUSSIAN;
        } else if (stripRegion(locale).equals(stripRegion(Locale.JAPAN.toString()))) {
            return Locale.JAPAN;
        } else if (stripRegion(locale).equals(stripRegion(Locale.KOREA.toString()))) {
            return Locale.KOREA;
        } else if (locale.equals(Locale.TAIWAN.toString())) {
            return Locale.TAIWAN;
        } else if (stripRegion(locale).equals(Locale.ENGLISH.toString())) {
            return Locale.ENGLISH;
        } else {
            return Locale.SIMPLIFIED_CHINESE;
        }
    }

    /**
     * Returns the text before the first "_", or the whole string when there is none; e.g. "zh_TW"
     * gives "zh". For null it uses the saved locale's string instead, but returns null when that
     * string has no "_", as with ENGLISH "en".
     */
    public String stripRegion(String language) {
        if (language == null) {
            Locale defaultLocale = LocaleManager.getInstance().getSavedLocale();
            if (defaultLocale != null) {
                int i = defaultLocale.toString().indexOf("_");
                if (i > -1) {
                    language = defaultLocale.toString().substring(0, i);
                }
            } else {
                language = "";
            }
        } else {
            int i = language.indexOf("_");
            if (i > -1) {
                language = language.substring(0, i);
            }
        }
        return language;
    }

    /**
     * Exact full-string match, unlike getSavedLocale, so "pt_BR" shows the English label; a
     * missing preference counts as simplified Chinese.
     */
    public String getLanguageName() {
        String locale = PrefUtil.getString("user_config", "config_app_language", Locale.SIMPLIFIED_CHINESE.toString());
        if (locale.equals(VIETNAMESE.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_vietnam);
        } else if (locale.equals(THAI.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_thai);
        } else if (locale.equals(PORTUGUESE.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_portugal);
        } else if (locale.equals(Locale.GERMAN.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_german);
        } else if (locale.equals(SPANISH.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_spanish);
        } else if (locale.equals(Locale.FRENCH.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_french);
        } else if (locale.equals(RUSSIAN.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_russian);
        } else if (locale.equals(Locale.JAPAN.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_japanese);
        } else if (locale.equals(Locale.KOREA.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_korean);
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_chinese);
        } else if (locale.equals(Locale.TAIWAN.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_complex_chinese);
        } else if (locale.equals(INDONESIAN.toString())) {
            return BaseApplication.getInstance().getString(R.string.setting_indonesia);
        } else {
            return BaseApplication.getInstance().getString(R.string.setting_english);
        }
    }

    /**
     * On first run, with no stored language, picks one from the configured tags; then always
     * applies getSavedLocale so the stored string is normalised to a supported constant.
     */
    public void init(Application application) {
        // Read with an empty default, so empty means no language has been stored yet.
        String locale = PrefUtil.getString("user_config", "config_app_language");
        Locale systemLocale = Locale.getDefault();
        if (TextUtils.isEmpty(locale)) {
            List<String> localeTags = Arrays.asList(GlobalConfig.getTags());
            // No tags configured: adopt the system locale as is.
            if (localeTags.isEmpty()) {
                this.setLocale(application, systemLocale);
            } else {
                List<String> tags = new ArrayList<>();
                for (String localeTag : localeTags) {
                    tags.add(LocaleManager.getInstance().stripRegion(localeTag));
                }
                // Compared by language only, so system "fr_CA" matches a tag "fr_FR". Chinese
                // keeps the system locale only if the tags include TRADITIONAL_CHINESE's string,
                // otherwise simplified Chinese; a language missing from the tags also falls back
                // to simplified Chinese.
                if (tags.contains(LocaleManager.getInstance().stripRegion(systemLocale.toString())) == true) {
                    if (LocaleManager.getInstance().stripRegion(systemLocale.toString()).equals(Locale.CHINESE.toString())) {
                        if (localeTags.contains(Locale.TRADITIONAL_CHINESE.toString()) == true) {
                            this.setLocale(application, systemLocale);
                        } else {
                            this.setLocale(application, Locale.SIMPLIFIED_CHINESE);
                        }
                    } else {
                        this.setLocale(application, systemLocale);
                    }
                } else {
                    this.setLocale(application, Locale.SIMPLIFIED_CHINESE);
                }
            }
        }
        // Normalises the first-run pick: e.g. system "fr_CA" was stored with header "en-US", and
        // here getSavedLocale maps it to FRENCH, storing "fr" and "fr-FR".
        this.setLocale(application, this.getSavedLocale());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Compares the default locale, not the resources, with the saved one; any mismatch
                // reapplies and re-stores the saved locale on the application resources.
                if (!Locale.getDefault().equals(LocaleManager.getInstance().getSavedLocale())) {
                    LocaleManager.getInstance().setLocale(application, LocaleManager.getInstance().getSavedLocale());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public void setOverridden(boolean overridden) {
        this.overridden = overridden;
    }

    /**
     * True only when the saved locale is SIMPLIFIED_CHINESE, which includes the fallback for
     * unlisted languages.
     */
    public boolean isChinese() {
        return Locale.SIMPLIFIED_CHINESE.toString().equals(getSavedLocale().toString());
    }

}
