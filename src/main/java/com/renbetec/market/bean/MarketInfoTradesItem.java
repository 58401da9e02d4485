package com.renbetec.market.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.market.handler.MarketTradesItemHandler;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One trade of the trades tab: time (ms), price, amount and side ("buy" or "sell"). Trades are
 * the same when their ids are.
 */
@Data
@EqualsAndHashCode(of = "id")
public class MarketInfoTradesItem implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = -4312089966174402231L;
    private String id;
    private long ts;
    private double price;
    private double amount;
    private String direction;
    private String symbol;

    @Override
    public String getViewHandlerName() {
        return MarketTradesItemHandler.class.getName();
    }
}
