package com.renbetec.finance;

import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.server.StubServer;

import java.lang.reflect.Field;
import java.util.Map;

/** The replacement server of one test class, with the app's services pointed at it. */
final class FinanceServer {

    static StubServer server;

    static void start() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
        // ServiceFactory builds each Retrofit once per process: drop those of an earlier class's server
        Field cache = ServiceFactory.class.getDeclaredField("retrofitCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void stop() throws Exception {
        System.clearProperty("api.host");
        server.stop();
    }
}
