/*
 * Builds the sub or unsub frame for market.<symbol>.trade.detail, the channel TradeDetailRequest
 * asks once.
 */
package com.renbetec.websocket.bean;

public class TradeDetailSub extends SocketSubBean {

    public TradeDetailSub(boolean subscribe, String symbol) {
        super(subscribe, "market." + symbol + ".trade.detail");
    }
}
