package com.renbetec.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbetec.server.StubServer;
import com.renbetec.websocket.bean.MarketDetailSub;
import com.renbetec.websocket.bean.WebSocketCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    private static StubServer server;

    private final List<JSONObject> pushes = new CopyOnWriteArrayList<>();

    private final WebSocketCallback<JSONObject> detailCallback = new WebSocketCallback<JSONObject>() {
        @Override
        public JSONObject parse(String message) {
            return JSON.parseObject(message);
        }

        @Override
        public void onResponse(JSONObject data) {
            pushes.add(data);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** One test: the client is a singleton that a second test's app start would reconnect. */
    @Test
    public void subscriptionReceivesPushesAndResubscribesAfterTheServerDropsTheSocket() {
        SocketClient client = connected();
        client.send(new MarketDetailSub(true, "btcusdt"), detailCallback);
        // the first push answers the subscription; a later one carries the next tick
        await(() -> !pushes.isEmpty() && pushes.stream().anyMatch(p -> count(p) > count(pushes.get(0))));
        assertEquals("market.btcusdt.detail", pushes.get(0).getString("ch"));
        int opened = server.socket.openedConnections();

        server.socket.dropAll();
        await(() -> !client.isConnected());
        pushes.clear();
        // as the screens' watchdogs do a few seconds after the feed stops: subscribe again; the
        // ping sent with it (at most one per 3 s) gets no answer, and 3 s later the heartbeat
        // reconnects
        sleep(3000);
        client.send(new MarketDetailSub(true, "ethusdt"), detailCallback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        await(() -> !pushes.isEmpty());
        assertEquals(opened + 1, server.socket.openedConnections());
        assertEquals("market.ethusdt.detail", pushes.get(0).getString("ch"));
    }

    private static int count(JSONObject push) {
        return push.getJSONObject("tick").getIntValue("count");
    }

    /** The app connects once at its start (AppInitializer); waits for that socket to open here. */
    private static SocketClient connected() {
        await(() -> SocketManager.getInstance() != null && server.socket.openedConnections() > 0
                && SocketManager.getInstance().isConnected());
        return SocketManager.getInstance();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
