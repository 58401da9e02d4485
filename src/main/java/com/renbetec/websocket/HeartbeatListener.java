/*
 * Keeps the WebSocket alive by tracking whether messages still arrive and reconnecting when a ping
 * gets no answer. The AtomicInteger state is 0 when the connection is unhealthy, 1 after
 * reconnectTask has started a reconnect, and 2 after any message or open, and only 2 counts as
 * healthy. sendPing posts reconnectTask three seconds ahead, and any incoming frame calls
 * resetHeartbeat, which cancels that task and restarts a 30 second resetTask that drops the state
 * back to 0. Server text starting with {"ping": is answered with a Pong through the SocketClient.
 * SocketClient flips the running flag in connect and disconnect, and SocketSender reads isHealthy
 * before it writes.
 */
package com.renbetec.websocket;

import com.renbetec.websocket.bean.Ping;
import com.renbetec.websocket.bean.Pong;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * help keep the connection of WebSocket healthy
 */
public class HeartbeatListener extends WebSocketListener {

    /**
     * the client to access WebSocket
     */
    private SocketClient client;

    /**
     * A single Pong is reused for every reply; each ping overwrites its payload before it is sent.
     */
    private Pong pong = new Pong();

    // state of WebSocket connection
    AtomicInteger state = new AtomicInteger(0);

    // flag to control client's operate
    boolean running = false;

    public HeartbeatListener(SocketClient client) {
        this.client = client;
    }

    // reconnect if nothing arrives in time after a ping
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Acts only while the client is running and no reconnect is already in progress; state
            // stays 1 until an open or message sets 2, or a close or failure sets 0.
            if (running && state.get() != 1) {
                // sendPing can post this task once per accepted ping, so any other queued copies
                // are dropped before reconnecting.
                MainThreadHandler.getInstance().removeCallbacks(this);
                client.connect();
                // Set after connect(), because connect() calls disconnect(), which resets the
                // state to 0.
                state.set(1);
            }
        }
    };

    /**
     * Fires after 30 s without any message and sets state to 0, which makes isHealthy false and
     * holds SocketSender's loop before its next batch.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            MainThreadHandler.getInstance().removeCallbacks(this);
            state.set(0);
        }
    };

    private long lastPingTime = 0L;

    /**
     * ping-pong heart beat
     */
    public void sendPing() {
        long cur = System.currentTimeMillis();
        // Calls within 3000 ms of the last accepted ping do nothing; a ping at 10000 ms blocks a
        // call at 12500 ms (2500 < 3000) but lets one at 13000 ms through.
        if (cur - lastPingTime < 3000) {
            return;
        }
        lastPingTime = cur;
        client.send(new Ping());
        // If no message arrives within 3 s of the ping, resetHeartbeat does not cancel the task
        // and a reconnect runs.
        if (running) {
            MainThreadHandler.getInstance().postDelayed(reconnectTask, 3000);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        resetHeartbeat();
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        try {
            // Binary frames are read as gzip-compressed UTF-8 text; readLine drops the line
            // breaks, so multi-line payloads are joined without separators.
            BufferedReader readerIn = new BufferedReader(
                    new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())), "UTF-8"));

            String line = null;
            StringBuffer result = new StringBuffer();
            while ((line = readerIn.readLine()) != null) {
                result.append(line);
            }
            String string = result.toString();
            handlePingMessage(string);
        } catch (IOException e) {
            Logger.logException(e);
        }
        // Runs even after a decode failure, so any binary frame counts as a sign of life.
        resetHeartbeat();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        handlePingMessage(text);
        resetHeartbeat();
    }

    /**
     * detects if this is a ping message from server, which means this connection is still active
     */
    private void handlePingMessage(String text) {
        // The match is exact on the prefix, so leading whitespace or another key order is not
        // treated as a ping; the whole text goes into the Pong.
        if (text.startsWith("{\"ping\":")) {
            pong.setPing(text);
            client.send(pong);
        }
    }

    private void resetHeartbeat() {
        // Any received frame or an open marks the connection healthy.
        state.set(2);
        // cancel the pending reconnect
        MainThreadHandler.getInstance().removeCallbacks(reconnectTask);
        // mark the connection unhealthy if no message arrives within 30 seconds
        MainThreadHandler.getInstance().removeCallbacks(resetTask);
        MainThreadHandler.getInstance().postDelayed(resetTask, 30 * 1000);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        // Closing, closed and failure all drop the state to 0, so the sender waits and no
        // reconnect is pending from this state.
        state.set(0);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        state.set(0);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        state.set(0);
    }

    /**
     * check the health of WebSocket connection
     */
    public boolean isHealthy() {
        return state.get() == 2;
    }

}
