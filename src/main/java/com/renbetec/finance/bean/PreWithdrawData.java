/*
 * Gson-bound pre-withdrawal settings: each field maps a hyphenated JSON key through
 * @SerializedName, there are no setters, and Lombok adds equals, hashCode and toString over all
 * fields.
 */
package com.renbetec.finance.bean;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class PreWithdrawData {

    @SerializedName("user-type")
    private String userType;
    @SerializedName("limit-amount")
    private String limitAmount;
    @SerializedName("default-fee")
    private String defaultFee;
    @SerializedName("max-fee")
    private String maxFee;
    @SerializedName("min-fee")
    private String minfee;
    /**
     * Exposed as getLimitDetails(), matching the JSON key rather than the field name.
     */
    @SerializedName("limit-details")
    private WithdrawLimitInfo limitDescription;
    /**
     * Boxed Integer, so it stays null when the JSON omits the key.
     */
    @SerializedName("dynamic-switch")
    private Integer dynamicSwitch;
    @SerializedName("fee-type")
    private String feeType;

    public String getFeeType() {
        return feeType;
    }

    public Integer getDynamicSwitch() {
        return dynamicSwitch;
    }

    public String getUserType() {
        return userType;
    }

    public String getLimitAmount() {
        return limitAmount;
    }

    public String getDefaultFee() {
        return defaultFee;
    }

    public String getMaxFee() {
        return maxFee;
    }

    /**
     * Reads the field minfee, which is bound to min-fee.
     */
    public String getMinFee() {
        return minfee;
    }

    public WithdrawLimitInfo getLimitDetails() {
        return limitDescription;
    }
}
