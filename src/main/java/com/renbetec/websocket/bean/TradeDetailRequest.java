package com.renbetec.websocket.bean;

/**
 * the latest trades of a symbol
 */
public class TradeDetailRequest extends SocketReqBean {

    public TradeDetailRequest(String symbol) {
        super("market." + symbol + ".trade.detail");
    }
}
