package com.renbetec.websocket.bean;

/**
 * one request, answered once on the same channel: {"req":ch, ...params}
 */
public class SocketReqBean implements ISocketSend {

    private final String channel;

    public SocketReqBean(String channel) {
        this.channel = channel;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    /**
     * extra fields of the frame, e.g. ",\"from\":1"
     */
    protected String params() {
        return "";
    }

    @Override
    public String toString() {
        return "{\"req\":\"" + channel + "\",\"id\":\"" + channel + "\"" + params() + "}";
    }
}
