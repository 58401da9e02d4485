package com.renbetec.websocket.bean;

import com.alibaba.fastjson.JSON;

/**
 * answer to the server's {"ping":n}: {"pong":n}
 */
public class Pong extends HeartBeatInfo {

    private String ping;

    /**
     * @param pingMessage the server's ping frame
     */
    public void setPing(String pingMessage) {
        this.ping = JSON.parseObject(pingMessage).getString("ping");
    }

    @Override
    public String toString() {
        return "{\"pong\":" + ping + "}";
    }
}
