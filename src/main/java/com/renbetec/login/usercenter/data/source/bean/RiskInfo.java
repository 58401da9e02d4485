/*
 * Gson fills risk and captchaType from "risk" and "captcha_type". Both are ints, so a missing key
 * reads as 0.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

public class RiskInfo {

    @SerializedName("risk")
    private int risk;
    @SerializedName("captcha_type")
    private int captchaType;

    public int getRisk() {
        return risk;
    }

    public int getCaptchaType() {
        return captchaType;
    }

}
