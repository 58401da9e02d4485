/*
 * Maps a trading pair or symbol to a number of decimal places. Most lookups compute a TradeType
 * from the same id and ask SymbolHelper for the price or the amount precision: fee, rate, total,
 * depth, slippage, quote and market share the price value, while limit and the per-side lookup
 * share the amount value. getCurrencyPrecision and getSymbolPrecision use other helper calls, and
 * the remaining methods return fixed counts of 0, 1, 2, 4, 6 or 8.
 */
package com.renbetec.utils;

import android.text.TextUtils;

import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.trade.bean.TradeType;

public class PrecisionUtils {
    public static int getPricePrecision(String pairId) {
        // The type handed to SymbolHelper comes from TradeType.from on the same id.
        return SymbolHelper.getPricePrecision(pairId, TradeType.from(pairId));
    }

    public static int getAmountPrecision(String pairId) {
        return SymbolHelper.getAmountPrecision(pairId, TradeType.from(pairId));
    }

    public static int getFeePrecision(String pairId) {
        return SymbolHelper.getPricePrecision(pairId, TradeType.from(pairId));
    }

    public static int getRatePrecision(String pairId) {
        return SymbolHelper.getPricePrecision(pairId, TradeType.from(pairId));
    }

    public static int getTotalPrecision(String pairId) {
        return SymbolHelper.getPricePrecision(pairId, TradeType.from(pairId));
    }

    public static int getDepthPrecision(String pairId) {
        return SymbolHelper.getPricePrecision(pairId, TradeType.from(pairId));
    }

    public static int getPrecisionForSide(String pairId, boolean buy) {
        return SymbolHelper.getAmountPrecision(pairId, TradeType.from(pairId));
    }

    public static int getDefaultStep(String pairId) {
        return 1;
    }

    public static int getSlippagePrecision(String pairId) {
        return SymbolHelper.getPricePrecision(pairId, TradeType.from(pairId));
    }

    public static int getQuotePrecision(String pairId) {
        return SymbolHelper.getPricePrecision(pairId, TradeType.from(pairId));
    }

    public static int getMaxPrecision(String pairId) {
        return 8;
    }

    /**
     * Starts at 4, and only a non-BITEX type with a non-empty pairId queries CurrencyConfigHelper;
     * a returned 0 also becomes 4. BITEX or an empty id gives 4, and a configured 6 gives 6.
     */
    public static int getPrecisionForType(TradeType type, String pairId) {
        int precision = 4;
        if (TradeType.BITEX != type && !TextUtils.isEmpty(pairId)) {
            precision = CurrencyConfigHelper.getPrecision(pairId, type);
        }
        if (precision == 0) {
            precision = 4;
        }
        return precision;
    }

    public static int getDefaultPricePrecision() {
        return 8;
    }

    public static int getDefaultAmountPrecision() {
        return 6;
    }

    /**
     * Unlike getPrecisionForType, a 0 from the helper is returned as 0 here, without falling back
     * to 4.
     */
    public static int getSymbolPrecision(String symbol) {
        return CurrencyConfigHelper.getPrecision(symbol);
    }

    public static int getLimitPrecision(String symbol) {
        return SymbolHelper.getAmountPrecision(symbol, TradeType.from(symbol));
    }

    public static int getMarketPrecision(String symbol) {
        return SymbolHelper.getPricePrecision(symbol, TradeType.from(symbol));
    }

    public static int getZeroPrecision(String pairId) {
        return 0;
    }

    public static int getTwoPrecision(String symbol) {
        return 2;
    }

    /**
     * Uses SymbolHelper's pro price precision, which takes no TradeType.
     */
    public static int getCurrencyPrecision(String symbol) {
        return SymbolHelper.getProPricePrecision(symbol);
    }

    public static int getEightPrecision(String symbol) {
        return 8;
    }

    public static int getDefaultPrecision4() {
        return 4;
    }

    public static int getDefaultPrecision2() {
        return 2;
    }

    public static int getDefaultPrecisionBase2() {
        return 2;
    }

    public static int getDefaultPrecision8() {
        return 8;
    }

    public static int getDefaultPrecisionMax() {
        return 8;
    }

    public static int getDefaultPrecision0() {
        return 0;
    }

    public static int getDefaultPrecisionNone() {
        return 0;
    }
}
