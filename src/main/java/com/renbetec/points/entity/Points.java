package com.renbetec.points.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A points transfer order: state "submitted" (waiting for the receiver), "finished", "denied" or
 * "canceled"; type "transfer-in" or "transfer-out" seen from the user; amounts as decimal text.
 */
public class Points {
    private long id;
    private String state;
    private String type;
    private String uid;
    private String account;
    @SerializedName("total-amount")
    private String totalAmount;
    @SerializedName("total-points")
    private String totalPoints;
    private String price;
    @SerializedName("created-at")
    private long createdAt;

    public long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getAccount() {
        return account;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public String getPrice() {
        return price;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
