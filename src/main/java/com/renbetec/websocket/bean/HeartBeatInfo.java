package com.renbetec.websocket.bean;

/**
 * heartbeat frames, sent at once on the current socket, outside the pending queue
 */
public abstract class HeartBeatInfo implements ISocketSend {

    @Override
    public String getChannel() {
        return null;
    }
}
