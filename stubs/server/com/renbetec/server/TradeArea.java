// Stand-in for the app's server: the trade area of the replacement server.
package com.renbetec.server;

/**
 * Endpoints of orders, accounts and balances of spot and margin trading; the screens that call them add them here.
 */
public class TradeArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
    }
}
