/*
 * Response wrapping a market detail tick for one channel, successful only when the tick is
 * non-null, with the symbol taken from the channel name whenever setCh runs.
 */
package com.renbetec.market.bean;

import com.renbetec.baselib.network.response.IResponse;
import com.renbetec.kline.bean.KlineInfo;

public class MarketDetailResponse implements IResponse {

    private static final long serialVersionUID = -7967464466983773487L;

    @Override
    public boolean isSuccess() {
        return tick != null;
    }

    private String ch;
    private KlineInfo tick;
    private String symbol;

    public MarketDetailResponse() {
    }

    public String getCh() {
        return ch;
    }

    /**
     * Symbol is the second dot-separated segment, so "a.b.c" gives "b"; a channel with no dot
     * throws ArrayIndexOutOfBoundsException and null throws NullPointerException.
     */
    public void setCh(String ch) {
        this.ch = ch;
        this.symbol = this.ch.split("\\.")[1];
    }

    public String getSymbol() {
        return symbol;
    }

    public void setTick(KlineInfo tick) {
        this.tick = tick;
    }

    public KlineInfo getTick() {
        return tick;
    }

    /**
     * Prints ch, symbol and tick, the last through KlineInfo's own toString.
     */
    @Override
    public String toString() {
        return "MarketDetailResponse{" +
                "ch='" + ch + '\'' +
                ", symbol='" + symbol + '\'' +
                ", tick=" + tick +
                '}';
    }
}
