package com.renbetec.points.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A points transfer order: state "submitted" (waiting for the receiver), "finished", "denied" or
 * "canceled"; type "transfer-in" or "transfer-out" seen from the user; amounts as decimal text.
 */
@Getter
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
}
