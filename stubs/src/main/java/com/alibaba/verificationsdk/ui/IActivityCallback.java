/* Stand-in for Alibaba verification (captcha) SDK (proprietary, not served): only the members the app calls. */
package com.alibaba.verificationsdk.ui;

import java.util.Map;

public interface IActivityCallback {
    void onNotifyBackPressed();

    void onResult(int retInt, Map<String, String> code);
}
