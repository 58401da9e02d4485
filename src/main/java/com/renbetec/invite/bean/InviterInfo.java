package com.renbetec.invite.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * The user's invite code, how many were invited and the rebate rate.
 */
@Getter
public class InviterInfo {
    @SerializedName("invite_code")
    private String inviteCode;
    private int total;
    @SerializedName("usdt_rate")
    private String usdtRate;
}
