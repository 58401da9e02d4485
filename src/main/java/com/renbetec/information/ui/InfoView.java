/*
 * Adds the title callbacks that InfoWebPresenter calls to the base web view display.
 */
package com.renbetec.information.ui;

import android.webkit.WebView;

import com.renbetec.webview.ui.WebViewDisplay;

public interface InfoView extends WebViewDisplay {

    void onPageFinished(WebView webView, String url);

    void updateTitle();

}
