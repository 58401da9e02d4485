package com.renbetec.otc.ui;

import android.content.Context;

import com.renbetec.activity.WebViewActivity;

/**
 * OTC pages (risk portal, face auth) open in the app's web screen.
 */
public class OTCWebActivity {

    public static boolean start(Context context, String title, String url, String titleBack, boolean isAuth, boolean showTitle) {
        return WebViewActivity.startWebView(context, url, title, titleBack, isAuth);
    }
}
