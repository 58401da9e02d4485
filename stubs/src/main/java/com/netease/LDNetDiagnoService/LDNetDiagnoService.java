/* Stand-in for NetEase LDNetDiagnoService (not served): no probes leave this machine, so the report holds the app facts and the host. */
package com.netease.LDNetDiagnoService;

import android.content.Context;

public class LDNetDiagnoService {
    private final String report;
    private final LDNetDiagnoListener listener;

    public LDNetDiagnoService(Context context, String appCode, String appName, String appVersion, String uid,
                              String deviceId, String domain, String carrierName, String isoCountryCode,
                              String mobileCountryCode, String mobileNetCode, LDNetDiagnoListener listener) {
        this.report = "appCode:" + appCode + "\nappName:" + appName + "\nappVersion:" + appVersion + "\nuid:" + uid
                + "\ndeviceId:" + deviceId + "\ndomain:" + domain + "\n";
        this.listener = listener;
    }

    public void setIfUseJNICTrace(boolean use) {
    }

    public void execute(String... params) {
        if (listener != null) {
            listener.OnNetDiagnoUpdated(report);
            listener.OnNetDiagnoFinished(report);
        }
    }
}
