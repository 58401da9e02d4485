/*
 * Kline response that carries a list of KlineInfo and a "rep" channel string; setting rep splits
 * out the symbol and period.
 */
package com.renbetec.market;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.kline.bean.KlineInfo;

import java.util.List;

public class ReqKlineResponse extends StringStatusResponse<List<KlineInfo>> {

    private static final long serialVersionUID = 7977461040434241427L;

    private String rep;
    private String symbol;
    private String period;

    public String getRep() {
        return rep;
    }

    public void setRep(String rep) {
        this.rep = rep;
        // For example, "market.abc.kline.1min" yields symbol "abc" and period "1min"; rep needs at
        // least four dot-separated parts.
        String[] repStr = rep.split("\\.");
        symbol = repStr[1];
        period = repStr[3];
    }

    public String getSymbol() {
        return symbol;
    }

    public String getPeriod() {
        return this.period;
    }
}
