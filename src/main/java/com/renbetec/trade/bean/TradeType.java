/*
 * Lists the trade types and maps a symbol to one of them by looking it up in the tradable symbol
 * lists that SymbolHelper returns for each type.
 */
package com.renbetec.trade.bean;

import com.renbetec.currencyconfig.pricing.SymbolHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 交易类型
 */

public enum TradeType implements Serializable {
    /**
     * 币币交易
     */
    BITEX,
    MARGIN,
    /**
     * HADAX交易
     */
    HADAX,
    PRO,
    POINT,
    INDEX;

    /**
     * Returns the constant name, the same as the default Enum toString.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * 根据交易对判断所属的交易类型，都不匹配时返回 PRO
     */
    public static TradeType from(String symbol) {
        // Fetches all three lists on every call before testing. The order of checks settles
        // overlaps, so a symbol in both the PRO and HADAX lists maps to PRO. Only PRO, HADAX and
        // INDEX can be returned, and an unknown symbol falls through to PRO.
        List<String> bix = SymbolHelper.getTradableSymbolNames(PRO);
        List<String> mar = SymbolHelper.getTradableSymbolNames(HADAX);
        List<String> index = SymbolHelper.getTradableSymbolNames(INDEX);
        if (bix.contains(symbol)) {
            return PRO;
        } else if (mar.contains(symbol)) {
            return HADAX;
        } else if (index.contains(symbol)) {
            return INDEX;
        } else {
            return PRO;
        }
    }
}
