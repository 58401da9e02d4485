/*
 * One fill of an order as the match results call returns it. Lombok generates its accessors.
 * getViewHandlerName binds every such fill to an OrderHistoryDetailItem row in the detail list.
 */
package com.renbetec.order.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.order.adapter.OrderHistoryDetailItem;

import java.io.Serializable;

import lombok.Data;

/**
 * One fill (match result) of an order.
 */
@Data
public class OrderBeanDetails implements ViewHandlerNamed, Serializable {
    private long id;
    private long orderId;
    private long createdAt;
    private String symbol;
    private String type;
    private String price;
    private String filledAmount;
    private String filledFees;
    private String filledPoints;

    @Override
    public String getViewHandlerName() {
        return OrderHistoryDetailItem.class.getName();
    }
}
