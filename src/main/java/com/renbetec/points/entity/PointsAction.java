package com.renbetec.points.entity;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.points.viewhandler.PointsActionItemHandler;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * One change of the user's points (buy, transfer, trade fee ...): direction "in" or "out" and the
 * order it belongs to.
 */
@Getter
public class PointsAction implements ViewHandlerNamed, Serializable {
    private Long id;
    @SerializedName("order-id")
    private String orderId;
    @Setter
    private String direction;
    @Setter
    private String type;
    private String points;
    @SerializedName("created-at")
    private long createdAt;

    public void setOrderId(long orderId) {
        this.orderId = String.valueOf(orderId);
    }

    @Override
    public String getViewHandlerName() {
        return PointsActionItemHandler.class.getName();
    }
}
