/*
 * Holds one dated prime position row, and getViewHandlerName ties it to PrimePositionItemDelegate
 * so an adapter can pick that delegate to draw it.
 */
package com.renbetec.trade.prime.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.PrimePositionItemDelegate;

import lombok.Data;

/**
 * The prime position of one day.
 */
@Data
public class PositionDataBean implements ViewHandlerNamed {
    private String date;
    private int amount;
    private String positionCurrency;
    private String quoteCurrency;

    public PositionDataBean(String date, int amount, String positionCurrency, String quoteCurrency) {
        this.date = date;
        this.amount = amount;
        this.positionCurrency = positionCurrency;
        this.quoteCurrency = quoteCurrency;
    }

    @Override
    public String getViewHandlerName() {
        // Returns the delegate's class name, so every bean of this type maps to the same handler.
        return PrimePositionItemDelegate.class.getName();
    }
}
