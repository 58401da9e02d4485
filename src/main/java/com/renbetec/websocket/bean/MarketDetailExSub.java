/*
 * Builds the sub or unsub frame for market.<symbol>.detail.ex.
 */
package com.renbetec.websocket.bean;

public class MarketDetailExSub extends SocketSubBean {

    public MarketDetailExSub(boolean subscribe, String symbol) {
        super(subscribe, "market." + symbol + ".detail.ex");
    }
}
