package com.renbetec.websocket.bean;

/**
 * the current k-line of a symbol and period, pushed as it changes
 */
public class LastKlineSub extends SocketSubBean {

    public LastKlineSub(boolean subscribe, String symbol, String period) {
        super(subscribe, "market." + symbol + ".kline." + period);
    }
}
