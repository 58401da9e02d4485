/*
 * Mutable holder for the base currency, the quote currency and the trade type of a trade query,
 * with plain getters and setters; each field stays null until set.
 */
package com.renbetec.trade.query;

import com.renbetec.trade.bean.TradeType;

public class TradeQuery {
    private String baseCurrency;
    private String quoteCurrency;
    private TradeType tradeType;

    public String getQuoteCurrency() {
        return quoteCurrency;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public void setQuoteCurrency(String quoteCurrency) {
        this.quoteCurrency = quoteCurrency;
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }
}
