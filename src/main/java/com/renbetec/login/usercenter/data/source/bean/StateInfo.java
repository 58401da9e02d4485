/*
 * Gson fills state from the JSON "state" key, and it is null if absent.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

public class StateInfo {

    @SerializedName("state")
    private String state;

    public String getState() {
        return state;
    }
}
