// Stand-in for the app's server: the otc area of the replacement server.
package com.renbetec.server;

/**
 * Endpoints of OTC ads, orders, pay methods and chat; the screens that call them add them here.
 */
public class OtcArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
    }
}
