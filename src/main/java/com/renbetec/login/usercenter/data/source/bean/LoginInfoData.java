package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson bean of the login ticket that the other services exchange for their own tokens.
 */
public class LoginInfoData {
    @SerializedName("ticket")
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
