package com.renbetec.invite.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The user's invite code, how many were invited and the rebate rate.
 */
public class InviterInfo {
    @SerializedName("invite_code")
    private String inviteCode;
    private int total;
    @SerializedName("usdt_rate")
    private String usdtRate;

    public String getInviteCode() {
        return inviteCode;
    }

    public int getTotal() {
        return total;
    }

    public String getUsdtRate() {
        return usdtRate;
    }
}
