package com.renbetec.websocket.bean;

/**
 * data sent through the WebSocket; toString() is the frame text
 */
public interface ISocketSend {

    /**
     * the channel the reply or the pushes come back on, the key of the subscriber maps
     */
    String getChannel();

    /**
     * same frame, so a repeated one can be dropped from the pending queue
     */
    default boolean isSame(ISocketSend other) {
        return other != null && toString().equals(other.toString());
    }
}
