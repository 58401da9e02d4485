/*
 * Builds the sub or unsub frame for the one market.overview channel.
 */
package com.renbetec.websocket.bean;

public class MarketOverviewSub extends SocketSubBean {

    public MarketOverviewSub(boolean subscribe) {
        super(subscribe, "market.overview");
    }
}
