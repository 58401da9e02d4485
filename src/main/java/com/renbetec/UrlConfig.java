package com.renbetec;

/**
 * Languages the app offers, in Locale.toString() form.
 */
public class UrlConfig {

    public static String[] languages = {"en_US", "zh_CN", "ru_RU", "es_ES", "pt_PT", "vi_VN", "th_TH", "in"};
}
