/*
 * Gson fills gaKey and loginName from "ga_key" and "login_name". Both are read-only after parsing.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

public class LoginGaInfo {

    @SerializedName("ga_key")
    private String gaKey;
    @SerializedName("login_name")
    private String loginName;

    public String getGaKey() {
        return gaKey;
    }

    public String getLoginName() {
        return loginName;
    }
}
