package com.renbetec.finance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.server.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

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

    /** A signed-in user: the user center and pro tokens of a login (the server keeps balances per pro token). */
    static void signIn(String user) {
        AccountHelper.getInstance().setUcToken(user);
        AccountHelper.getInstance().setProToken(user);
    }

    /** Runs the main looper until the condition holds (5 s at most) and returns it. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static void stop() throws Exception {
        System.clearProperty("api.host");
        server.stop();
    }
}
