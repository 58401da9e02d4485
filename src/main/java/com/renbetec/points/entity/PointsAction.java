/*
 * Models one points movement as Gson parses it, mapping the hyphenated keys "order-id" and
 * "created-at" onto fields. getViewHandlerName names PointsActionItemHandler so a list adapter can
 * pick the row binder, and that binder reads type, direction, points and createdAt.
 */
package com.renbetec.points.entity;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.points.viewhandler.PointsActionItemHandler;

import java.io.Serializable;

/**
 * One change of the user's points (buy, transfer, trade fee ...): direction "in" or "out" and the
 * order it belongs to.
 */
public class PointsAction implements ViewHandlerNamed, Serializable {
    private Long id;
    @SerializedName("order-id")
    private String orderId;
    private String direction;
    private String type;
    private String points;
    @SerializedName("created-at")
    private long createdAt;

    /**
     * Takes the order id as a number and stores its decimal text, so 42 becomes "42", the String
     * form that getOrderId hands back.
     */
    public void setOrderId(long orderId) {
        this.orderId = String.valueOf(orderId);
    }

    @Override
    public String getViewHandlerName() {
        return PointsActionItemHandler.class.getName();
    }

    public Long getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPoints() {
        return points;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
