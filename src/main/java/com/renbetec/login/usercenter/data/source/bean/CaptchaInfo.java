/*
 * Gson fills image and key from the matching JSON keys. Each stays null when its key is absent.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

public class CaptchaInfo {

    @SerializedName("image")
    private String image;
    @SerializedName("key")
    private String key;

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }
}
