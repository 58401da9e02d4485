/*
 * Holds per-symbol trading settings that Gson fills from snake_case JSON keys, adding precision
 * values and a trading switch to what SymbolInfo carries.
 */
package com.renbetec.currencyconfig.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SymbolBean extends SymbolInfo implements Serializable {

    /**
     * A fixed stream version lets Java serialization read stored instances after recompiling;
     * changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = -6798145337323918917L;

    /**
     * Precision values stay as the raw JSON strings, with no parsing or range check in this class.
     */
    @SerializedName("trade_price_precision")
    private String tradePricePrecision;
    @SerializedName("trade_amount_precision")
    private String tradeAmountPrecision;
    @SerializedName("trade_total_precision")
    private String tradeTotalPrecision;
    @SerializedName("fee_precision")
    private String feePrecision;
    /**
     * Gson binds trade_enabled to this field directly, so the accessor names don't affect parsing;
     * a missing key leaves false.
     */
    @SerializedName("trade_enabled")
    private boolean isTradeEnabled;

    public String getTradePricePrecision() {
        return tradePricePrecision;
    }

    public void setTradePricePrecision(String tradePricePrecision) {
        this.tradePricePrecision = tradePricePrecision;
    }

    public String getTradeAmountPrecision() {
        return tradeAmountPrecision;
    }

    public void setTradeAmountPrecision(String tradeAmountPrecision) {
        this.tradeAmountPrecision = tradeAmountPrecision;
    }

    public String getTradeTotalPrecision() {
        return tradeTotalPrecision;
    }

    public void setTradeTotalPrecision(String tradeTotalPrecision) {
        this.tradeTotalPrecision = tradeTotalPrecision;
    }

    public String getFeePrecision() {
        return feePrecision;
    }

    public void setFeePrecision(String feePrecision) {
        this.feePrecision = feePrecision;
    }

    public boolean isTradeEnabled() {
        return isTradeEnabled;
    }

    public void setTradeEnabled(boolean tradeEnabled) {
        isTradeEnabled = tradeEnabled;
    }
}
