/*
 * Builds every base URL by joining one https host with a fixed path. The host is worked out once,
 * when the class loads, from SystemProps.apiHost with a default name, so a later change of that
 * value does not reach these constants.
 */
package com.renbetec.baselib.config2;

import com.renbetec.baselib.util.SystemProps;

/**
 * Base URLs of the test environment, used while SystemProps.isAllowed() is false (a debug build).
 */
public class UrlConstants {

    private static final String host = "https://" + SystemProps.apiHost("www.test-host.example");

    /**
     * siteHost, reportHost and assetHost are the bare root, while the other hosts add their own
     * path under /-/x/.
     */
    public static final String statusHost = host + "/-/x/pro/";
    public static final String uploadHost = host + "/-/x/hbc/";
    public static final String aboutHost = host + "/-/x/hdx/";
    public static final String tradeHost = host + "/-/x/uc/";
    public static final String proHost = host + "/-/x/hb/";
    public static final String siteHost = host + "/";
    public static final String fundHost = host + "/-/x/dawn/";
    public static final String wsHost = host + "/-/x/otc/";
    public static final String helpHost = host + "/-/x/etf/";
    public static final String kycHost = host + "/-/x/ops/";
    public static final String reportHost = host + "/";
    public static final String assetHost = host + "/";
}
