// Stand-in for the app's server: the finance area of the replacement server.
package com.renbetec.server;

/**
 * Endpoints of deposits, withdrawals, addresses and transfers; the screens that call them add them here.
 */
public class FinanceArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
    }
}
