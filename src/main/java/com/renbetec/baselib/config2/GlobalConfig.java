/*
 * Holds one Settings object in a static field and serves its values through static getters. A
 * caller builds Settings with the chained setters and hands it to setSettings. Before that, the
 * defaults give false, 0, null strings and an empty tag array.
 */
package com.renbetec.baselib.config2;

/**
 * Build settings of the app, handed in once by the Application (enabled = debug build, base url =
 * application id, timeout = version code, locale = version name, channel = flavour, tags = the
 * supported language tags).
 */
public class GlobalConfig {

    /**
     * Starts as defaults so that the getters work before setSettings is called.
     */
    private static Settings sSettings = new Settings();

    /**
     * Replaces the whole object, so nothing set on the previous Settings carries over.
     */
    public static void setSettings(Settings settings) {
        sSettings = settings;
    }

    public static boolean isEnabled() {
        return sSettings.enabled;
    }

    public static String getLocale() {
        return sSettings.locale;
    }

    public static int getTimeout() {
        return sSettings.timeout;
    }

    public static String getChannel() {
        return sSettings.channel;
    }

    /**
     * Returns the stored array itself, so changing its elements changes the shared settings.
     */
    public static String[] getTags() {
        return sSettings.tags;
    }

    public static class Settings {
        private boolean enabled;
        private String baseUrl;
        private String token;
        private String channel;
        private int timeout;
        private String locale;
        private String region;
        private String proxy;
        private boolean debug;
        /**
         * Empty by default, so getTags returns null only if setTags was given null.
         */
        private String[] tags = new String[0];

        /**
         * Each setter returns this for chaining, for example new
         * Settings().setEnabled(true).setTimeout(30).
         */
        public Settings setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Settings setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Settings setToken(String token) {
            this.token = token;
            return this;
        }

        public Settings setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Settings setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Settings setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Settings setRegion(String region) {
            this.region = region;
            return this;
        }

        public Settings setProxy(String proxy) {
            this.proxy = proxy;
            return this;
        }

        public Settings setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Settings setTags(String[] tags) {
            this.tags = tags;
            return this;
        }
    }
}
