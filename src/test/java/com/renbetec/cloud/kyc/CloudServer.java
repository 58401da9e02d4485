package com.renbetec.cloud.kyc;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.network.HttpClientSetup;
import com.renbetec.server.StubServer;

/** The replacement server of one test class, with the app's services pointed at it (StubServer.start). */
final class CloudServer {

    private static int users;

    static StubServer start() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("api.host", server.start());
        return server;
    }

    static void stop(StubServer server) throws Exception {
        System.clearProperty("api.host");
        server.stop();
    }

    /** A new cloud user: the server takes an unknown cloud token as a new user. */
    static String login(String prefix) {
        ServerUrls.initUrls("www.primary-host.example");
        HttpClientSetup.initClients();
        String token = prefix + "-" + (++users);
        AccountHelper.getInstance().setHbcToken(token);
        return token;
    }
}
