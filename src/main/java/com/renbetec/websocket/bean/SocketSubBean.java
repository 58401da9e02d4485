/*
 * Holds a channel and a subscribe flag and renders them as the frame text.
 */
package com.renbetec.websocket.bean;

/**
 * subscribe or unsubscribe a channel: {"sub":ch} or {"unsub":ch}
 */
public class SocketSubBean implements ISocketSend {

    private final boolean subscribe;
    private final String channel;

    public SocketSubBean(boolean subscribe, String channel) {
        this.subscribe = subscribe;
        this.channel = channel;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        // The channel doubles as the id, so isSame tells a sub from an unsub of the same channel
        // only by the key.
        return "{\"" + (subscribe ? "sub" : "unsub") + "\":\"" + channel + "\",\"id\":\"" + channel + "\"}";
    }
}
