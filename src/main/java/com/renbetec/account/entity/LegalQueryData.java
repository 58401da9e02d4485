package com.renbetec.account.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * One OTC wallet line: the coin and its available, frozen and borrowed amounts.
 */
@Getter
public class LegalQueryData {
    @SerializedName("coin_id")
    private int coinId;
    @SerializedName("available")
    private String avaialAble;
    private String frozen;
    private String borrow;
}
