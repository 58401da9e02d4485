/*
 * Response carrying the latest kline tick for a channel, counted as successful only once a tick is
 * present, with symbol and period taken from the channel string by setCh.
 */
package com.renbetec.market.bean;

import com.renbetec.baselib.network.response.IResponse;
import com.renbetec.kline.bean.KlineInfo;

public class LastKlineResponse implements IResponse {
    private static final long serialVersionUID = 6065255411247338981L;
    private String symbol;
    private String period;
    private String ch;

    public String getSymbol() {
        return symbol;
    }

    public String getPeriod() {
        return period;
    }

    public String getCh() {
        return ch;
    }

    /**
     * The channel must have at least four dot-separated parts: "a.b.c.d" gives symbol "b" and
     * period "d", while fewer parts throw ArrayIndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    public void setCh(String ch) {
        this.ch = ch;
        String[]array = this.ch.split("\\.");
        this.symbol = array[1];
        this.period = array[3];
    }

    @Override
    public boolean isSuccess() {
        return tick != null;
    }

    private KlineInfo tick;

    public KlineInfo getTick() {
        return tick;
    }

    public void setTick(KlineInfo tick) {
        this.tick = tick;
    }
}
