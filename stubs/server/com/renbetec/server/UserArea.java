// Stand-in for the app's server: the user area of the replacement server.
package com.renbetec.server;

/**
 * Endpoints of sign-in, sessions, profile and security settings; the screens that call them add them here.
 */
public class UserArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
    }
}
