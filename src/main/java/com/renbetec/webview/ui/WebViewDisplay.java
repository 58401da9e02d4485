/*
 * Views and visibility switches a presenter drives. showRefreshLayout and showWebView swap between
 * the retry panel and the web content.
 */
package com.renbetec.webview.ui;

import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.app.BaseView;

/**
 * 界面展示组件
 *
 */

public interface WebViewDisplay extends BaseView {

    WebView getWebView();

    ProgressBar getProgressBar();

    TextView getTitleView();

    TextView getCloseView();

    void showRefreshLayout();

    void showWebView();

}
