package com.renbetec.market.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.market.handler.EtfIngredientHandler;

import java.io.Serializable;

import lombok.Data;

/**
 * One coin an ETF holds and the amount of it per share.
 */
@Data
public class EtfIngredient implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = 8110264394582213357L;
    private String currency;
    private String amount;

    @Override
    public String getViewHandlerName() {
        return EtfIngredientHandler.class.getName();
    }
}
