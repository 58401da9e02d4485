/*
 * Resolves the host names for each backend service. Every getter checks SystemProps.isAllowed:
 * when it is false, the getter uses fixed hosts from UrlConstants or literals, some reduced to a
 * bare host by extractHost. When it is true, the getter returns the matching ServerUrls value, or
 * a default host name when that value is empty. The helpers test URLs against these hosts, rewrite
 * two fixed hosts to the pro host, and export all hosts as JSON.
 */
package com.renbetec.baselib.config;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbetec.baselib.config2.UrlConstants;
import com.renbetec.baselib.util.SystemProps;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Summary: All server addresses are defined here.
 */
public class ApiHosts {

    private static final ApiHosts instance = new ApiHosts();

    private ApiHosts() {
    }

    /**
     * Server address of api
     */
    public static String getApiHost() {
        if (!SystemProps.isAllowed()) {
            return extractHost(UrlConstants.statusHost);
        } else {
            // A non-empty ServerUrls value is returned exactly as stored, while the fallback is a
            // bare host name.
            return TextUtils.isEmpty(ServerUrls.getProUrl()) ? "l10n-api.alpha-exchange.example" : ServerUrls.getProUrl();
        }

    }

    /**
     * Server address of hbc
     */
    public static String getAlternateHost() {
        if (!SystemProps.isAllowed()) {
            return UrlConstants.uploadHost;
        } else {
            return TextUtils.isEmpty(ServerUrls.getHbcUrl()) ? "l10n-api.alpha-exchange.example" : ServerUrls.getHbcUrl();
        }
    }

    /**
     * Server address of vote
     */
    public static String getVoteHost() {
        if (!SystemProps.isAllowed()) {
            return extractHost(UrlConstants.aboutHost);
        } else {
            return TextUtils.isEmpty(ServerUrls.getHdxUrl()) ? "l10n-hdx-api.alpha-exchange.example" : ServerUrls.getHdxUrl();
        }
    }

    /**
     * Server address of uc
     */
    public static String getUcHost() {
        if (!SystemProps.isAllowed()) {
            return UrlConstants.tradeHost;
        } else {
            return TextUtils.isEmpty(ServerUrls.getUcUrl()) ? "l10n-uc.alpha-exchange.example" : ServerUrls.getUcUrl();
        }
    }

    /**
     * Server address of mobile site
     */
    public static String getMobileHost() {
        if (!SystemProps.isAllowed()) {
            return extractHost(UrlConstants.proHost);
        } else {
            return TextUtils.isEmpty(ServerUrls.getHbUrl()) ? "l10n-www.alpha-exchange.example" : ServerUrls.getHbUrl();
        }
    }

    /**
     * Server address of otc_api
     */
    public static String getOtcApiHost() {
        if (!SystemProps.isAllowed()) {
            return extractHost("https://l10n-otc-api.alpha-exchange.example");
        } else {
            return TextUtils.isEmpty(ServerUrls.getOtcUrl()) ? "l10n-otc-api.alpha-exchange.example" : ServerUrls.getOtcUrl();
        }
    }

    private static String extractHost(String url) {
        try {
            URL url1 = new URL(url);
            return url1.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static boolean isUcUrl(String url) {
        // This is a substring test, so the UC host anywhere in the URL, including its path or
        // query, counts as a match.
        return !TextUtils.isEmpty(url) && url.contains(getUcHost());
    }

    public static boolean isApiUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(getAlternateHost());
    }

    public static String getProHost() {
        if (!SystemProps.isAllowed()) {
            return extractHost(UrlConstants.siteHost);
        }
        // Adding the scheme lets URL parse the stored value. For example, a stored
        // "h.example/-/x/pro/" becomes "h.example".
        return extractHost("https://" + ServerUrls.getProUrl());
    }

    /**
     * Server address of otc
     */
    public static String getOtcHost() {
        if (!SystemProps.isAllowed()) {
            return extractHost("https://l10n-otc-www.alpha-exchange.example");
        }
        // The OTC API host's family selects the matching OTC web host; anything unrecognised uses
        // the default.
        switch (matchHostType(getOtcApiHost())) {
            case 1:
                return "l10n-otc-www.alpha-exchange.example";
            case 2:
                return "l10n-otc-www.beta-exchange.example";
            case 0:
            default:
                return "otc.gamma-exchange.example";
        }
    }

    public static int matchHostType(@Nullable String otcApiHost) {
        // Pattern.matches must match the whole string: "l10n", one or more dashes, at least one
        // character, then any single character (the dot is unescaped) and the domain.
        // "l10n-otc-api.alpha-exchange.example" returns 1.
        if (Pattern.matches("l10n-+[\\s\\S]+.alpha-exchange.example", otcApiHost)) {

            return 1;
        } else if (Pattern.matches("l10n-+[\\s\\S]+.beta-exchange.example", otcApiHost)) {
            return 2;
        } else {
            return 0;
        }
    }

    public static String rewriteHost(String url) {
        String host = extractHost(url);
        if (!TextUtils.isEmpty(host)) {
            // Only an exact host match triggers the rewrite, and replace then swaps every
            // occurrence of that literal anywhere in the URL.
            if (host.equals("www.gamma-exchange.example")) {
                url = url.replace("www.gamma-exchange.example", getProHost());
            } else if (host.equals("www.delta-exchange.example")) {
                url = url.replace("www.delta-exchange.example", getProHost());
            }
        }
        return url;
    }

    public static String getHostsJson() {
        Gson gson = new Gson();
        Map<String, String> hosts = new HashMap<>();
        hosts.put("api_host", ApiHosts.getApiHost());
        // php_host holds only the host part of the mobile host, while mobile_host holds the value
        // unchanged.
        hosts.put("php_host", extractHost(ApiHosts.getMobileHost()));
        hosts.put("pro_host", ApiHosts.getProHost());
        hosts.put("vote_host", ApiHosts.getVoteHost());
        hosts.put("mobile_host", ApiHosts.getMobileHost());
        hosts.put("otcapi_host", ApiHosts.getOtcApiHost());
        hosts.put("otc_host", ApiHosts.getOtcHost());
        // Gson writes the keys in HashMap iteration order, not insertion order.
        return gson.toJson(hosts);

    }

}
