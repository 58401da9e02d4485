package com.renbetec.webview.ui;

/**
 * 界面功能
 */

public interface WebViewPage extends WebViewDisplay {
}
