/*
 * Builds the sub or unsub frame for market.<symbol>.detail.
 */
package com.renbetec.websocket.bean;

public class MarketDetailSub extends SocketSubBean {

    public MarketDetailSub(boolean subscribe, String symbol) {
        super(subscribe, "market." + symbol + ".detail");
    }
}
