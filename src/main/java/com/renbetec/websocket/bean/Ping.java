package com.renbetec.websocket.bean;

/**
 * client ping {"ping":time}; the server answers with a pong
 */
public class Ping implements ISocketSend {

    private final long time = System.currentTimeMillis();

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String toString() {
        return "{\"ping\":" + time + "}";
    }
}
