/* Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, vendor repository only): holds the settings the app gives it. */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

import java.util.Locale;

public enum ZendeskConfig {
    INSTANCE;

    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;
    private Locale deviceLocale;

    /**
     * Only stores the strings and ignores the context, unlike the Zendesk SDK, which sets itself
     * up from it.
     */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public boolean isInitialized() {
        return zendeskUrl != null && applicationId != null && oauthClientId != null;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setDeviceLocale(Locale locale) {
        this.deviceLocale = locale;
    }

    public Locale getDeviceLocale() {
        return deviceLocale;
    }
}
