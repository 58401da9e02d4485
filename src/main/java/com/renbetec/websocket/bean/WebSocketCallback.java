package com.renbetec.websocket.bean;

/**
 * Receives the replies and pushes of one channel: parse runs on the socket thread, the result
 * goes to onResponse on the main thread.
 */
public interface WebSocketCallback<T> {

    default T parse(String message) {
        return null;
    }

    default void onResponse(T data) {
    }
}
