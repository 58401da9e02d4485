/* Stand-in for Alibaba verification (captcha) SDK (proprietary, not served): there is no captcha screen to close. */
package com.alibaba.verificationsdk.ui;

public class VerifyActivity {
    public static void finishVerifyUI() {
    }
}
