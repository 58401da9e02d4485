package com.renbetec.websocket.bean;

/**
 * k-lines of a symbol and period between two times in seconds (0 is now)
 */
public class KlineRequest extends SocketReqBean {

    private final long from;
    private final long to;

    public KlineRequest(String symbol, String period, long from, long to) {
        super("market." + symbol + ".kline." + period);
        this.from = from;
        this.to = to;
    }

    @Override
    protected String params() {
        return ",\"from\":" + from + ",\"to\":" + to;
    }
}
