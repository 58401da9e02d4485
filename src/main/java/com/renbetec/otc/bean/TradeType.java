package com.renbetec.otc.bean;

/**
 * Side of an OTC ad or order; value is the "tradeType" request and argument value.
 */
public enum TradeType {
    NONE(""),
    BUY("buy"),
    SELL("sell");

    public String value;

    TradeType(String value) {
        this.value = value;
    }

    public boolean isBuy() {
        return this == BUY;
    }

    public boolean isSell() {
        return this == SELL;
    }

    public static TradeType parseFromValue(String value) {
        for (TradeType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NONE;
    }
}
