/*
 * Holds a display label paired with a TradeType. Both are set once in the constructor and exposed
 * only through getters.
 */
package com.renbetec.trade.model;

import com.renbetec.trade.bean.TradeType;

public class LabelledTradeType {
    public LabelledTradeType(String label, TradeType tradeType) {
        this.label = label;
        this.tradeType = tradeType;
    }

    private String label;

    private TradeType tradeType;

    public String getLabel() {
        return label;
    }

    public TradeType getTradeType() {
        return tradeType;
    }
}
