/*
 * Builds a user-agent string from the platform "http.agent" property followed by channel, locale
 * and timeout values read from GlobalConfig, and caches the result in a static field after the
 * first call.
 */
package com.renbetec.baselib.util;

import android.text.TextUtils;

import com.renbetec.baselib.config2.GlobalConfig;

public class UserAgentUtils {
    private static String userAgent;

    public static String getUserAgent() {
        // The string is rebuilt whenever the cached value is null or empty.
        if(TextUtils.isEmpty(userAgent)) {
            userAgent = buildUserAgent(System.getProperty("http.agent"));
        }
        return userAgent;
    }

    /**
     * Each appendix entry is followed by a space, then the GlobalConfig values are appended as
     * name/value pairs, each ending in a space. A null or empty array returns null, but a null
     * entry is appended as the text "null".
     */
    public static String buildUserAgent(String ... appendix) {
        if (appendix == null || appendix.length == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for(String apd : appendix) {
            builder.append(apd);
            builder.append(" ");
        }

        builder.append(GlobalConfig.getChannel())
                .append("/")
                .append(GlobalConfig.getLocale())
                .append(" ").append("hbc").append("/").append(GlobalConfig.getChannel())
                .append(" ").append("versionCode").append("/").append(GlobalConfig.getTimeout())
                .append(" ").append("versionName").append("/").append(GlobalConfig.getLocale()).append(" ");

        return builder.toString();
    }
}
