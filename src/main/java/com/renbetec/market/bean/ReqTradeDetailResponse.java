/*
 * String-status response whose payload is a list of MarketInfoTradesItem, with symbol and period
 * taken from the rep string.
 */
package com.renbetec.market.bean;

import com.renbetec.baselib.network.response.StringStatusResponse;

import java.util.List;

public class ReqTradeDetailResponse extends StringStatusResponse<List<MarketInfoTradesItem>> {

    private static final long serialVersionUID = 5029716312428975159L;

    private String rep;
    private String symbol;
    private String period;

    public String getRep() {
        return rep;
    }

    /**
     * Requires at least four dot-separated parts: "a.b.c.d" gives symbol "b" and period "d", fewer
     * throw ArrayIndexOutOfBoundsException.
     */
    public void setRep(String rep) {
        this.rep = rep;
        String[] array = this.rep.split("\\.");
        this.symbol = array[1];
        this.period = array[3];
    }

    public String getSymbol() {
        return symbol;
    }

    public String getPeriod() {
        return period;
    }

}
