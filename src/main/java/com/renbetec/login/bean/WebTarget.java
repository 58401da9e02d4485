/*
 * A Serializable LoginRequest that opens WebViewActivity on its url and title once the user is
 * logged in. It passes needLogin through and an empty string as the third argument, and trader
 * accounts are allowed.
 */
package com.renbetec.login.bean;

import android.app.Activity;

import com.renbetec.activity.WebViewActivity;

import java.io.Serializable;

/**
 * A web page to open once the user is logged in.
 */
public class WebTarget implements LoginRequest, Serializable {
    private final String title;
    private final String url;
    private final boolean needLogin;

    public WebTarget(String title, String url, String redirectUrl, boolean needLogin) {
        this.title = title;
        this.url = url;
        this.needLogin = needLogin;
    }

    @Override
    public boolean allowTrader() {
        return true;
    }

    @Override
    public void show(Activity activity) {
        WebViewActivity.startWebView(activity, url, title, "", needLogin);
    }
}
