/*
 * Gson fills token from the JSON "token" key, and it is null if absent.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
