package com.renbetec.points.entity;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.points.viewhandler.PointsPackItemHandler;

/**
 * A pack of points for sale: state "pending", "opening" or "sold-out", price in USDT, how many
 * one user may buy (limit) and an optional gift.
 */
public class PointsPack implements ViewHandlerNamed {
    private Long id;
    private String state;
    private String name;
    private long points;
    private String price;
    private long limit;
    @SerializedName("gift-amount")
    private String giftAmount;
    @SerializedName("gift-currency")
    private String giftCurrency;

    @Override
    public String getViewHandlerName() {
        return PointsPackItemHandler.class.getName();
    }

    public Long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public long getPoints() {
        return points;
    }

    public String getPrice() {
        return price;
    }

    public long getLimit() {
        return limit;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public String getGiftCurrency() {
        return giftCurrency;
    }
}
