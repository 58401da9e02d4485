package com.renbetec.cloud.kyc;

import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.server.StubServer;

import java.lang.reflect.Field;
import java.util.Map;

/** The replacement server of one test class, with the app's services pointed at it. */
final class CloudServer {

    static StubServer start() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("api.host", server.start());
        // ServiceFactory builds each Retrofit once per process: drop those of an earlier class's server
        Field cache = ServiceFactory.class.getDeclaredField("retrofitCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return server;
    }

    static void stop(StubServer server) throws Exception {
        System.clearProperty("api.host");
        server.stop();
    }
}
