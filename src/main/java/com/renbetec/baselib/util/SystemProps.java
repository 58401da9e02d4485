package com.renbetec.baselib.util;

import com.renbetec.baselib.config2.GlobalConfig;

public class SystemProps {
    public static boolean strictMode;
    /**
     * Static fields initialise in order: javaVersion must be set before isJava16 reads it.
     */
    public static final String javaVersion = getSystemProperty("java.specification.version");
    public static final boolean isJava16 = isJavaVersion("1.6");

    private static String getSystemProperty(String property) {
        try {
            return System.getProperty(property);
        } catch (SecurityException e) {
            System.err.println("Caught a SecurityException reading the system property '" + property + "'; the SystemUtils property value will default to null.");
            // A denied read yields null, and startsWithPrefix then returns false.
            return null;
        }
    }

    private static boolean isJavaVersion(String version) {
        return startsWithPrefix(javaVersion, version);
    }

    static boolean startsWithPrefix(String str, String prefix) {
        return str == null?false:str.startsWith(prefix);
    }

    /**
     * The host:port of the Java system property api.host, which points every server URL at one
     * host (a local server); the given host when it is not set.
     */
    public static String apiHost(String host) {
        String apiHost = getSystemProperty("api.host");
        return apiHost == null || apiHost.isEmpty() ? host : apiHost;
    }

    public static boolean isAllowed(){
        return !GlobalConfig.isEnabled() || SystemProps.strictMode;
    }
}
