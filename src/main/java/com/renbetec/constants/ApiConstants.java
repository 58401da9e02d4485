/*
 * Keeps the app's web addresses in static strings that init() fills. init() chooses the test or
 * release default host from GlobalConfig and passes it through SystemProps.apiHost. Every URL is
 * then built from that result, so init() must run before any of these fields is read.
 */
package com.renbetec.constants;

import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.util.SystemProps;

/**
 * Web addresses of the site the app links to; init() picks the test or the release site.
 */
public class ApiConstants {

    /**
     * These fields are not final: each stays null until init() runs and is replaced if init() runs
     * again. Only the two login constants exist before that.
     */
    public static String WEB_HOST;
    public static String BASE_URL;
    public static String BASE_H5_URL;
    public static String webUrl;
    public static String HELP_URL;
    public static String INVITE_LINK_PREFIX;
    public static String INFO_CHANNEL_URL;
    public static String BIND_PHONE_URL;
    public static String BIND_EMAIL_URL;
    public static String BIND_GA_URL;
    public static String LEVERAGE_RISK_URL;
    public static String STRATEGY_AGREEMENT_URL;
    public static String MARKET_WS_URL;
    public static String HOST_MARKER;
    public static String SECURE_HOST_MARKER;
    public static String COOKIE_DOMAIN;
    public static String COOKIE_DOMAIN_ALT;
    public static String DEPTH_INFO_PARAM;
    public static final String LOGIN_WEB_PATH = "/login/";
    public static final String LOGIN_REDIRECT_MARKER = "/login/redirect";

    public static void init() {
        HOST_MARKER = SystemProps.apiHost(GlobalConfig.isEnabled() ? "www.test-host.example" : "www.exchange.example");
        SECURE_HOST_MARKER = "https://" + HOST_MARKER;
        WEB_HOST = SECURE_HOST_MARKER;
        BASE_URL = WEB_HOST + "/";
        BASE_H5_URL = BASE_URL;
        COOKIE_DOMAIN = BASE_URL;
        // Same host over plain http, with a trailing slash like BASE_URL.
        COOKIE_DOMAIN_ALT = "http://" + HOST_MARKER + "/";
        webUrl = BASE_URL + "notice/";
        HELP_URL = BASE_URL + "support/";
        INVITE_LINK_PREFIX = BASE_URL + "invite/?code=";
        INFO_CHANNEL_URL = BASE_URL + "information/";
        BIND_PHONE_URL = BASE_URL + "user_center/bind_phone/";
        BIND_EMAIL_URL = BASE_URL + "user_center/bind_email/";
        BIND_GA_URL = BASE_URL + "user_center/bind_ga/";
        LEVERAGE_RISK_URL = BASE_URL + "about/leverage_risk/";
        STRATEGY_AGREEMENT_URL = BASE_URL + "about/strategy_agreement/";
        // The websocket address uses the wss scheme on the host directly, so it is not built from
        // BASE_URL.
        MARKET_WS_URL = "wss://" + HOST_MARKER + "/-/s/hbcloud/ws";
        DEPTH_INFO_PARAM = BASE_URL + "-/x/pro/market/depth/info";
    }
}
