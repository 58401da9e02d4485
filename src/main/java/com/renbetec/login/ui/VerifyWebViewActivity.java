/*
 * Opened for a result through start(), which passes the request id and type as extras. onCreate
 * adds both as query parameters to the captcha page under ApiConstants.WEB_HOST and exposes this
 * activity to the page's JavaScript under the name "verify". The page's call to onResult ends the
 * activity and returns the JSON it passed.
 */
package com.renbetec.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.constants.ApiConstants;

/**
 * The web slide check. The page calls verify.onResult(json) with {"afs":{session,sig,token,
 * scene}} or {"recaptcha":...}; the JSON goes back under "extra_result" with result code 200.
 */
public class VerifyWebViewActivity extends BaseCoreActivity {

    /**
     * Used as the request code in start(); onResult also sets 200, as a literal, for the result
     * code, so a caller sees 200 in both places.
     */
    public static final int REQUEST_CODE = 200;

    public static void start(Activity activity, String requestId, String requestIdType) {
        Intent intent = new Intent(activity, VerifyWebViewActivity.class);
        intent.putExtra("id", requestId);
        intent.putExtra("type", requestIdType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_verify_web);
        WebView webView = (WebView) findViewById(R.id.verify_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "verify");
        // appendQueryParameter percent-encodes id and type before they are joined to the URL.
        webView.loadUrl(Uri.parse(ApiConstants.WEB_HOST + "/captcha/").buildUpon()
                .appendQueryParameter("id", getIntent().getStringExtra("id"))
                .appendQueryParameter("type", getIntent().getStringExtra("type"))
                .build().toString());
    }

    @JavascriptInterface
    public void onResult(String json) {
        // The result code is 200 rather than RESULT_OK, so a caller must test for 200 to read
        // "extra_result".
        setResult(200, new Intent().putExtra("extra_result", json));
        finish();
    }
}
