/*
 * Gson fills callback from the JSON "callback" key, and it is null if that key is absent.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

public class CallbackInfo {

    @SerializedName("callback")
    private String callback;

    public String getCallback() {
        return callback;
    }
}
