package com.renbetec.constants;

import com.renbetec.baselib.util.SystemProps;

public class UrlConstants {

    /**
     * Market websocket of the test environment (SocketManager uses it while SystemProps.isAllowed() is false).
     */
    public static final String WSS_URL = "wss://" + SystemProps.apiHost("www.test-host.example") + "/-/s/hbcloud/ws";
}
