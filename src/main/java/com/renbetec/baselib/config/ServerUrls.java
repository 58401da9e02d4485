/*
 * Holds service URLs in static fields. initUrls derives every URL except the UC base from one base
 * returned by SystemProps.apiHost, by appending a fixed path to each. The getters return null
 * until initUrls or the matching setter has run. The UC base is stored separately through
 * setUcBaseUrl or setUcBaseFromHost. The helper methods add a scheme to a URL string.
 */
package com.renbetec.baselib.config;

import com.renbetec.baselib.util.SystemProps;

/**
 * Summary: server urls and info
 *
 */
public class ServerUrls {

    private static final ServerUrls instance = new ServerUrls();

    /**
     * Pro server url.
     */
    private static String proUrl;

    /**
     * ETF server url.
     */
    private static String etfUrl;

    /**
     * Hbcloud server url.
     */
    private static String hbcloudUrl;

    /**
     * UC server url.
     */
    private static String ucUrl;

    /**
     * HDX server url.
     */
    private static String hdxUrl;

    /**
     * HB server url.
     */
    private static String hbUrl;

    /**
     * OTC server url.
     */
    private static String otcUrl;

    /**
     * HDX sync url.
     */
    private static String hdxSyncUrl;

    /**
     * OPS server url.
     */
    private static String hdxSyncUrl2;

    /**
     * Host all other urls are built from.
     */
    private static String baseUrl;

    /**
     * setAllUrls does not write this field, so initUrls leaves the UC base unchanged.
     */
    private static String ucBaseUrl;

    /**
     * HBC server url.
     */
    private static String hbcUrl;

    private ServerUrls() {

    }

    public static void initUrls(String host) {
        // Every derived URL is overwritten at once from the new base.
        setAllUrls(SystemProps.apiHost(host));
    }

    private static void setEtfUrl(String url) {
        ServerUrls.etfUrl = url;
    }

    public static String getHbcUrl() {
        return ServerUrls.hbcUrl;
    }

    public static void setHbcUrl(String hbcUrl) {
        ServerUrls.hbcUrl = hbcUrl;
    }

    public static String getProUrl() {
        return ServerUrls.proUrl;
    }

    private static void setProUrl(String proUrl) {
        ServerUrls.proUrl = proUrl;
    }

    public static String getHbcloudUrl() {
        return ServerUrls.hbcloudUrl;
    }

    public static String toHttpsUrl(String url) {
        return "https://" + url;
    }

    public static String getHdxUrl() {
        return ServerUrls.hdxUrl;
    }

    public static String getUcUrl() {
        return ServerUrls.ucUrl;
    }

    public static String getHbUrl() {
        return ServerUrls.hbUrl;
    }

    public static String getOtcUrl() {
        return ServerUrls.otcUrl;
    }

    public static String getHdxSyncUrl() {
        // Returns the value stored by setHdxSyncUrlPrivate, which setAllUrls sets to the base plus
        // "/-/x/ops/".
        return ServerUrls.hdxSyncUrl2;
    }

    public static String getBaseUrl() {
        return ServerUrls.baseUrl;
    }

    public static void setUcBaseUrl(String baseUrl) {
        ucBaseUrl = baseUrl;
    }

    public static String getUcBaseUrl() {
        return ucBaseUrl;
    }

    private static void setHbcloudUrl(String hbcloudUrl) {
        ServerUrls.hbcloudUrl = hbcloudUrl;
    }

    private static void setHdxUrl(String hdxUrl) {
        ServerUrls.hdxUrl = hdxUrl;
    }

    private static void setHdxSyncUrl(String hdxSyncUrl) {
        ServerUrls.hdxSyncUrl = hdxSyncUrl;
    }

    private static void setUcUrlInternal(String ucUrl) {
        ServerUrls.ucUrl = ucUrl;
    }

    private static void setHbUrl(String hbUrl) {
        ServerUrls.hbUrl = hbUrl;
    }

    private static void setOtcUrl(String otcUrl) {
        ServerUrls.otcUrl = otcUrl;
    }

    private static void setHdxSyncUrlPrivate(String hdxSyncUrl) {
        ServerUrls.hdxSyncUrl2 = hdxSyncUrl;
    }

    private static void setBaseUrl(String baseUrl) {
        ServerUrls.baseUrl = baseUrl;
    }

    public static String toWssUrl(String url) {
        return "wss://" + url + "ws";
    }

    public static String toHttpUrl(String url) {
        return "http://" + url;
    }

    /**
     * Paths are appended directly, so a base "h.example" gives "h.example/-/x/pro/". A base with a
     * trailing slash would produce "//". The base itself is stored unchanged.
     */
    private static void setAllUrls(String url) {
        ServerUrls.setProUrl(url + "/-/x/pro/");
        ServerUrls.setEtfUrl(url + "/-/x/etf/");
        ServerUrls.setHbcloudUrl(url + "/-/s/hbcloud/");
        ServerUrls.setUcUrlInternal(url + "/-/x/uc/");
        ServerUrls.setHbUrl(url + "/-/x/hb/");
        ServerUrls.setHdxUrl(url + "/-/x/hdx/");
        ServerUrls.setHdxSyncUrl(url + "/-/s/hdx/");
        ServerUrls.setOtcUrl(url + "/-/x/otc/");
        ServerUrls.setHdxSyncUrlPrivate(url + "/-/x/ops/");
        ServerUrls.setHbcUrl(url + "/-/x/hbc/");
        ServerUrls.setBaseUrl(url);
    }

    public static void setUcBaseFromHost(String host) {
        // Uses the same "/-/x/uc/" suffix as ucUrl, but writes only ucBaseUrl.
        setUcBaseUrl(SystemProps.apiHost(host) + "/-/x/uc/");
    }

}
