/* Stand-in for NetEase LDNetDiagnoService (not served): only the members the app calls. */
package com.netease.LDNetDiagnoService;

public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log);

    void OnNetDiagnoUpdated(String log);
}
