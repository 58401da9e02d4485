package com.renbetec.websocket.bean;

/**
 * depth of a symbol merged by a step ("step0".."step5") or spread over a percent ("percent10")
 */
public class MarketInfoDepthPercentSub extends SocketSubBean {

    public MarketInfoDepthPercentSub(boolean subscribe, String symbol, String type) {
        super(subscribe, "market." + symbol + ".depth." + type);
    }
}
