package com.renbetec.websocket.bean;

/**
 * Receives the replies and pushes of one channel: parse runs on the socket thread, the result
 * goes to the main thread. Callers name the two steps differently (parse/decodeData and
 * onResult/onResponse/onMessage/onData); each name hands on to the next, so any one override
 * receives the data.
 */
public interface WebSocketCallback<T> {

    default T parse(String message) {
        return decodeData(message);
    }

    default T decodeData(String message) {
        return null;
    }

    default void onResult(T data) {
        onResponse(data);
    }

    default void onResponse(T data) {
        onMessage(data);
    }

    default void onMessage(T data) {
        onData(data);
    }

    default void onData(T data) {
    }
}
