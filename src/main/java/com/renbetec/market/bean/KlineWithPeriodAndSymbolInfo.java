/*
 * Extends KlineInfo with two plain properties, symbol and period, so that a stored candle records
 * which pair and interval it belongs to.
 */
package com.renbetec.market.bean;

import com.renbetec.kline.bean.KlineInfo;

/**
 * A stored k-line with the pair and period it belongs to.
 */
public class KlineWithPeriodAndSymbolInfo extends KlineInfo {
    /**
     * Fixed so that serialized copies stay readable after the class changes.
     */
    private static final long serialVersionUID = 4387012256903311844L;
    private String symbol;
    private String period;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
