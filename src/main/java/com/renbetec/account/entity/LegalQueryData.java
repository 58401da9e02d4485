package com.renbetec.account.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One OTC wallet line: the coin and its available, frozen and borrowed amounts.
 */
public class LegalQueryData {
    @SerializedName("coin_id")
    private int coinId;
    @SerializedName("available")
    private String avaialAble;
    private String frozen;
    private String borrow;

    public int getCoinId() {
        return coinId;
    }

    public String getAvaialAble() {
        return avaialAble;
    }

    public String getFrozen() {
        return frozen;
    }

    public String getBorrow() {
        return borrow;
    }
}
