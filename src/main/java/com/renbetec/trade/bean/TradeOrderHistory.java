package com.renbetec.trade.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.order.adapter.TradeOrderHistoryItem;

import java.io.Serializable;

import lombok.Data;

/**
 * One finished order with its totals. type: 1 buy-limit, 2 sell-limit, 3 buy-market,
 * 4 sell-market, 5 buy-stop-limit, 6 sell-stop-limit. tamount is the filled amount, tprice the
 * filled volume, aprice the average price.
 */
@Data
public class TradeOrderHistory implements ViewHandlerNamed, Serializable {
    private long id;
    private String symbolId;
    private String type;
    private String source;
    private String state;
    private String operator;
    private String stopPrice;
    private String price;
    private String amount;
    private String tamount;
    private String tprice;
    private String aprice;
    private String fees;
    private String totalPoints;
    private long createdAt;

    @Override
    public String getViewHandlerName() {
        return TradeOrderHistoryItem.class.getName();
    }
}
