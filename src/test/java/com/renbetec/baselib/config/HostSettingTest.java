/*
 * Checks how the api.host system property overrides the host given to ServerUrls.initUrls. Without
 * the property, the API base and the websocket URL are built from the app host. With it, every URL
 * points at the property's host, including the user-center base that would otherwise come from the
 * fallback host.
 */
package com.renbetec.baselib.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HostSettingTest {

    /**
     * Runs both before and after each test, so a property set by one test cannot leak into the
     * next or into later classes.
     */
    @Before
    @After
    public void clear() {
        System.clearProperty("api.host");
    }

    @Test
    public void withoutApiHost_theAppHostIsUsed() {
        ServerUrls.initUrls("www.primary-host.example");

        assertEquals("www.primary-host.example/-/x/pro/", ApiHosts.getApiHost());
        assertEquals("wss://www.primary-host.example/-/s/hbcloud/ws", ServerUrls.toWssUrl(ServerUrls.getHbcloudUrl()));
    }

    @Test
    public void apiHost_pointsEveryUrlAtIt() {
        System.setProperty("api.host", "127.0.0.1:8443");
        ServerUrls.initUrls("www.primary-host.example");
        ServerUrls.setUcBaseFromHost("www.fallback-host.example");

        assertEquals("127.0.0.1:8443/-/x/pro/", ApiHosts.getApiHost());
        assertEquals("127.0.0.1:8443/-/x/uc/", ApiHosts.getUcHost());
        assertEquals("127.0.0.1:8443/-/x/uc/", ServerUrls.getUcBaseUrl());
        assertEquals("wss://127.0.0.1:8443/-/s/hbcloud/ws", ServerUrls.toWssUrl(ServerUrls.getHbcloudUrl()));
    }
}
