/*
 * Serializable row holding a currency, its available and purchase amounts, and two flags, with
 * accessors from Lombok @Data; getViewHandlerName returns EtfUnitPriceDelegate's class name as
 * this row's view handler.
 */
package com.renbetec.etf.entity;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.etf.adapter.EtfUnitPriceDelegate;

import java.io.Serializable;

import lombok.Data;

@Data
public class EtfUnitPriceItem implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = 5112990997524021582L;
    private String currency;
    private String available;
    private String purchase;
    private boolean enough;
    private boolean isPurchaseItem;

    @Override
    public String getViewHandlerName() {
        return EtfUnitPriceDelegate.class.getName();
    }
}
