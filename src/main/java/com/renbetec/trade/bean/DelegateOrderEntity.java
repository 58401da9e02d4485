package com.renbetec.trade.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.DelegateOrderItemBinder;

import java.io.Serializable;

import lombok.Data;

/**
 * One open order of the legacy list (CurrentOrderResponse). type "1"/"3" are buys, order_time is
 * in seconds.
 */
@Data
public class DelegateOrderEntity implements ViewHandlerNamed, Serializable {
    private long id;
    private String type;
    private String symbol;
    private String order_time;
    private String order_price;
    private String order_amount;
    private String processed_amount;

    @Override
    public String getViewHandlerName() {
        return DelegateOrderItemBinder.class.getName();
    }
}
