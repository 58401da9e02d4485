package com.renbetec.currencyconfig.bean;

/**
 * A margin trading pair; the margin list carries the same fields as the pro list.
 */
public class MarginSymbolBean extends SymbolInfo {
    private static final long serialVersionUID = -2317440945271165043L;
}
