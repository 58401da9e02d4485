package com.renbetec.otc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.server.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * A replacement server for one test class. The test classes share one process, and
 * ServiceFactory keeps the Retrofit of the first host it saw: it is built anew for this server.
 */
final class OtcServer {

    static StubServer start() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("api.host", server.start());
        Field cache = ServiceFactory.class.getDeclaredField("retrofitCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return server;
    }

    /** Lets the calls on background threads answer and the main thread run what they post. */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
