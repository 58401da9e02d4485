/*
 * Decodes each incoming frame (gzip-compressed binary or plain text), parses it as JSON and routes
 * it to subscribed callbacks. A message with a "rep" key goes to the callbacks registered for that
 * value in requestSubscribers; otherwise one with a "ch" key goes to those in channelSubscribers,
 * and any other message is dropped. The two maps are the ones SocketClient fills in
 * updateSubscription, so changes made there are seen here. For each live callback, parse runs on
 * the socket callback thread and the result is posted to onResponse on the main thread.
 */
package com.renbetec.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * dispatch WebSocket messages to subscribers
 */
public class MessageDispatcher extends WebSocketListener {

    // <ch, subscribed callbacks> channels
    private Map<String, Set<WeakReference<WebSocketCallback>>> channelSubscribers;
    // <rep, subscribed callbacks> request and response
    private Map<String, Set<WeakReference<WebSocketCallback>>> requestSubscribers;

    /**
     * Keeps the caller's maps rather than copies, so subscriptions added after construction take
     * effect.
     */
    public MessageDispatcher(Map<String, Set<WeakReference<WebSocketCallback>>> channelSubscribers,
                             Map<String, Set<WeakReference<WebSocketCallback>>> requestSubscribers) {

        this.channelSubscribers = channelSubscribers;
        this.requestSubscribers = requestSubscribers;
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        try {
            // from byte[] to String
            BufferedReader readerIn = new BufferedReader(
                    new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())), "UTF-8"));

            String line = null;
            StringBuffer result = new StringBuffer();
            while ((line = readerIn.readLine()) != null) {
                result.append(line);
            }
            String string = result.toString();
            dispatch(string);
        } catch (IOException e) {
            // A frame that cannot be decoded is logged and reaches no subscriber.
            Logger.logException(e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        dispatch(text);
    }

    /**
     * distribute the message received to the subscribers
     */
    private void dispatch(String text) {
        Logger.debug("SOCKET_TAG", text);
        if (text != null) {
            JSONObject json = JSON.parseObject(text);

            // "rep" is checked first, so a message carrying both keys reaches only the request
            // subscribers.
            if (json.containsKey("rep")) {
                String oid = json.getString("rep");
                Set<WeakReference<WebSocketCallback>> callbacks = requestSubscribers.get(oid);
                // No entry means nobody ever registered for this id, and the message is ignored.
                if (callbacks == null) return;
                // The sets SocketClient creates come from ConcurrentHashMap, so updateSubscription
                // can change them during this loop without a ConcurrentModificationException.
                for (WeakReference<WebSocketCallback> weak : callbacks) {
                    // parse the result, off the main thread
                    if (weak.get() != null) {
                        // parse runs on the socket callback thread and onResponse on the main
                        // thread. The callback may be collected in between, so it is checked
                        // again.
                        final Object data = weak.get().parse(text);
                        // update view, on the main thread
                        MainThreadHandler.getInstance().post(() -> {
                            if (weak.get() != null) {
                                weak.get().onResponse(data);
                            }
                        });
                    }
                }
            } else if (json.containsKey("ch")) {
                // A channel push is routed by the value of "ch", matched exactly against the keys
                // SocketClient registered.
                String ch = json.getString("ch");
                Set<WeakReference<WebSocketCallback>> callbacks = channelSubscribers.get(ch);
                if (callbacks == null) return;
                for (WeakReference<WebSocketCallback> weak : callbacks) {
                    // parse the result, off the main thread
                    if (weak.get() != null) {
                        // Each live subscriber parses the same text itself, so parsing is repeated
                        // once per callback and each one gets its own result.
                        final Object data = weak.get().parse(text);
                        // update view, on the main thread
                        MainThreadHandler.getInstance().post(() -> {
                            if (weak.get() != null) {
                                // Posts go through the main-thread handler in order, so one
                                // subscriber sees its responses in arrival order.
                                weak.get().onResponse(data);
                            }
                        });
                    }
                }
            }
        }
    }
}
