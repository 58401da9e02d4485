/*
 * Depth data whose symbol is derived locally from the ch string. isSuccess is true only when a
 * tick has been set, whatever id or ts hold.
 */
package com.renbetec.trade.bean;

import com.renbetec.baselib.network.response.IResponse;

public class TradeDepthResponse implements IResponse {

    private static final long serialVersionUID = 4401425801927068580L;

    /**
     * 本地字段，由 ch 解析得到
     */
    private String symbol;

    private long id;
    private String ch;
    private long ts;
    private TradeBuySellData tick;

    @Override
    public boolean isSuccess() {
        return tick != null;
    }

    public String getCh() {
        return ch;
    }

    /**
     * 设置 ch 值，并取其第二段作为 symbol
     *
     * @param ch ch
     */
    public void setCh(String ch) {
        this.ch = ch;
        // Splits on literal dots, since the regex escapes the dot, and keeps index 1: "a.xyz.b"
        // sets symbol to "xyz". ch is stored first, so a ch without a dot still keeps ch but
        // throws ArrayIndexOutOfBoundsException here, and a null ch throws NullPointerException.
        this.symbol = ch.split("\\.")[1];
    }

    public String getSymbol() {
        return symbol;
    }

    public TradeBuySellData getTick() {
        return tick;
    }

    public void setTick(TradeBuySellData tick) {
        this.tick = tick;
    }

    @Override
    public String toString() {
        return "TradeDepthResponse{" +
                "id=" + id +
                ", ts=" + ts +
                ", ch='" + ch + '\'' +
                ", symbol='" + symbol + '\'' +
                ", tick=" + tick +
                '}';
    }
}
