/*
 * Owns one OkHttp WebSocket and spreads its events to the heartbeat, the sender and the
 * dispatcher. Every event first passes through the private listener, which drops events from any
 * socket that is no longer the current one. send records the callback in the channel or request
 * map, then queues the data with SocketSender, which writes it once the heartbeat reports the link
 * healthy; MessageDispatcher later reads the same maps to deliver replies. connect always closes
 * the previous socket before opening a new one, and running plus the heartbeat state are set and
 * cleared in step with it.
 */
package com.renbetec.websocket;

import android.text.TextUtils;

import com.renbetec.baselib.network.HttpClientFactory;
import com.renbetec.network.interceptor.ErrorCheckInterceptor;
import com.renbetec.websocket.bean.ISocketSend;
import com.renbetec.websocket.bean.SocketReqBean;
import com.renbetec.websocket.bean.SocketSubBean;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class SocketClient {

    // <ch, subscribed callbacks> channels
    private Map<String, Set<WeakReference<WebSocketCallback>>> channelSubscribers;
    // <rep, subscribed callbacks> request and response
    private Map<String, Set<WeakReference<WebSocketCallback>>> requestSubscribers;

    /**
     * Volatile because connect writes it on the caller's thread while OkHttp callback threads read
     * it in the listener's identity checks.
     */
    private volatile WebSocket          webSocket;
    private OkHttpClient                client;
    private HeartbeatListener           heartbeat;
    private MessageDispatcher           dispatcher;
    private SocketSender                sender;
    /**
     * A HashSet, so the order in which heartbeat, sender and dispatcher get each event is
     * unspecified.
     */
    private Set<WebSocketListener>      listeners;
    private SocketFreqHandler           freqHandler;

    /**
     * System.nanoTime() of the last open, used to time failures in milliseconds.
     */
    long connectTime;

    /**
     * The constructor always overwrites this initial value.
     */
    private String url = "wss://market.example/ws";

    /**
     * The heartbeat is built before the sender, which needs it, and the maps before the
     * dispatcher, which keeps references to them.
     */
    SocketClient(String url) {
        this.url = url;

        listeners = new HashSet<>();

        // heart beat
        heartbeat = new HeartbeatListener(this);
        listeners.add(heartbeat);

        // sender
        sender = new SocketSender(heartbeat);
        listeners.add(sender);

        channelSubscribers = new ConcurrentHashMap<>();
        requestSubscribers = new ConcurrentHashMap<>();

        // dispatcher
        dispatcher = new MessageDispatcher(channelSubscribers, requestSubscribers);
        listeners.add(dispatcher);

        freqHandler = new SocketFreqHandler();

        OkHttpClient.Builder clientBuilder = HttpClientFactory.createClientBuilder(true);
        clientBuilder.addInterceptor(new ErrorCheckInterceptor());
        // Every socket this client opens shares this one OkHttpClient and its interceptors.
        client = clientBuilder.build();
    }

    private WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // a socket that a later connect() replaced is closing: its events are not handed on
            if (webSocket != SocketClient.this.webSocket) return;
            // Set only on open, so a failure is timed from the last successful open.
            connectTime = System.nanoTime();
            for (WebSocketListener listener : listeners) {
                listener.onOpen(webSocket, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (webSocket != SocketClient.this.webSocket) return;
            for (WebSocketListener listener : listeners) {
                listener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            if (webSocket != SocketClient.this.webSocket) return;
            for (WebSocketListener listener : listeners) {
                listener.onMessage(webSocket, bytes);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            if (webSocket != SocketClient.this.webSocket) return;
            for (WebSocketListener listener : listeners) {
                listener.onClosing(webSocket, code, reason);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (webSocket != SocketClient.this.webSocket) return;
            for (WebSocketListener listener : listeners) {
                listener.onClosed(webSocket, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (webSocket != SocketClient.this.webSocket) return;
            // Example: 2,500,000,000 ns since connectTime converts to 2500 ms.
            long connectUsedMills = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - connectTime);
            if (response != null) {
                // Only a failure with an HTTP response, such as a rejected handshake, yields
                // monitor parameters.
                buildMonitorParams(url, response.code(), response.message(), connectUsedMills, "false");
            }
            for (WebSocketListener listener : listeners) {
                listener.onFailure(webSocket, t, response);
            }
        }
    };

    /**
     * A LinkedHashMap keeps the keys in the order they are put.
     */
    private Map<String, Object> buildMonitorParams(String url, int statusCode, String message, long connectUsedMills, String wsResponseStatus) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("WS_REQUEST_URL", url);
        params.put("WS_RESPONSE_CODE", statusCode);
        params.put("WS_RESPONSE_MESSAGE", message);
        params.put("WS_MONITOR_TOOK_MS", connectUsedMills);
        params.put("WS_RESPONSE_STATUS", wsResponseStatus);
        return params;
    }

    /**
     * start the socket connection
     */
    public void connect() {
        // Closing first means a repeated connect never leaves the previous socket open. The old
        // socket's later callbacks are not handed on; disconnect resets heartbeat state to 0.
        disconnect();
        // Each connect builds a new request and socket; the OkHttpClient is reused.
        Request request = new Request.Builder().url(url).build();
        webSocket = client.newWebSocket(request, listener);
        // Set last, because the disconnect() above cleared it.
        heartbeat.running = true;
    }

    /**
     * stop the socket connection
     */
    public void disconnect() {
        // With running false, reconnectTask does nothing and sendPing stops scheduling it.
        heartbeat.running = false;
        // the sender holds what is queued until the next socket opens
        heartbeat.state.set(0);
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code; the close is only requested, and until a
            // new socket replaces this one its closing events still reach the listeners.
            webSocket.close(1000, "shutdown by client");
        }
    }

    /**
     * check current status of connection
     */
    public boolean isConnected() {
        return heartbeat.isHealthy();
    }

    /**
     * send data to server
     */
    public void send(ISocketSend data) {
        send(data, null);
    }

    /**
     * Subscriptions are recorded before the data is queued, so a reply that arrives quickly
     * already finds its callback. Sub beans add or remove on the channel map, Req beans always add
     * on the request map, and any other data is only queued.
     */
    public void send(ISocketSend data, WebSocketCallback callback) {
        final String oid = data.getChannel();
        if (data instanceof SocketSubBean) {
            updateSubscription(oid, callback, ((SocketSubBean) data).isSubscribe(), true);
        } else if (data instanceof SocketReqBean) {
            updateSubscription(oid, callback, true, false);
        }
        sender.enqueue(data);
    }

    /**
     * update subscription list, add or remove from it if necessary
     */
    private synchronized void updateSubscription(String channel, WebSocketCallback callback, boolean subscribe, boolean isChannel) {
        // A null or empty channel registers nothing, but send() still queues the data.
        if (TextUtils.isEmpty(channel)) return;

        // The method is synchronized, so the check-and-put of a new set below cannot race with
        // another update.
        Map<String, Set<WeakReference<WebSocketCallback>>> subscribers = isChannel ? channelSubscribers : requestSubscribers;
        if (!subscribers.containsKey(channel)) {
            subscribers.put(channel, Collections.newSetFromMap(new ConcurrentHashMap<>()));
        }

        Set<WeakReference<WebSocketCallback>> callbacks = subscribers.get(channel);
        // clean GC WeakReferences
        for (Iterator<WeakReference<WebSocketCallback>> iter = callbacks.iterator(); iter.hasNext(); ) {
            WeakReference<WebSocketCallback> ref = iter.next();
            if (ref.get() == null) {
                iter.remove();
            }
        }

        // update, find same callback, and add if necessary
        boolean exist = false;
        for (Iterator<WeakReference<WebSocketCallback>> iter = callbacks.iterator(); iter.hasNext(); ) {
            WeakReference<WebSocketCallback> ref = iter.next();
            // Compared by identity; a null callback is stored as an empty reference that dispatch
            // skips and the next update of this channel prunes.
            if (ref.get() == callback) {
                exist = true;
                if (!subscribe) {
                    // Unsubscribing removes only this callback; the channel's set stays in the map
                    // even when empty.
                    iter.remove();
                }
                break;
            }
        }
        // not found in the callbacks
        if (!exist && subscribe) {
            // Example: subscribing A twice leaves one reference to A; subscribing B then adds a
            // second entry.
            callbacks.add(new WeakReference<>(callback));
        }
    }

    public int getRequestInterval() {
        // 0 or 5000 ms, as chosen by the frequency policy.
        return freqHandler.getInterval();
    }
}
