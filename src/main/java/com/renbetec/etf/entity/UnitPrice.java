/*
 * Serializable price entry of currency, amount and an int type, with Lombok-generated accessors;
 * getViewHandlerName returns UnitPriceDelegate's class name as the handler for this entry.
 */
package com.renbetec.etf.entity;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.etf.adapter.UnitPriceDelegate;

import java.io.Serializable;

import lombok.Data;

@Data
public class UnitPrice implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = -7088500663033453027L;
    private String currency;
    private String amount;
    private int type;

    @Override
    public String getViewHandlerName() {
        return UnitPriceDelegate.class.getName();
    }
}
