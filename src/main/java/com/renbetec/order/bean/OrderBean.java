package com.renbetec.order.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.OrderItemDelegate;
import com.renbetec.trade.adapter.OrderWithSymbolDelegate;

import java.io.Serializable;

import lombok.Data;

/**
 * One order as the order list answers it. type is buy-limit, sell-market, buy-stop-limit,
 * prime-buy-limit ...; state is created, submitted, partial-filled, filled, canceled ...
 */
@Data
public class OrderBean implements ViewHandlerNamed, Serializable {
    private long id;
    private String symbol;
    private String type;
    private String source;
    private String state;
    private String price;
    private String amount;
    @SerializedName("field-amount")
    private String fieldAmount;
    @SerializedName("created-at")
    private long createdAt;
    @SerializedName("stop-price")
    private String stopPrice;
    private String operator;
    /** TradeType name of the list that shows the order; set on the client. */
    private transient String tradeType;
    /** 2 on the current-order screen (rows with the symbol), else the rows under the trade form. */
    private transient int currentOrderType;

    public boolean isBuy() {
        return type != null && type.startsWith("buy");
    }

    public boolean isStopLimitType() {
        return type != null && type.endsWith("stop-limit");
    }

    @Override
    public String getViewHandlerName() {
        return currentOrderType == 2 ? OrderWithSymbolDelegate.class.getName() : OrderItemDelegate.class.getName();
    }
}
