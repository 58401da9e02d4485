package com.renbetec.finance.bean;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Withdraw limits of a currency (single, day, year, total) and what is left of each.
 */
@Data
public class WithdrawLimitInfo {
    @SerializedName("single-limit")
    private String singleLimit;
    @SerializedName("day-limit")
    private String dayLimit;
    @SerializedName("year-limit")
    private String yearLimit;
    @SerializedName("total-limit")
    private String totalLimit;
    @SerializedName("single-available")
    private String singleAvailable;
    @SerializedName("day-available")
    private String dayAvailable;
    @SerializedName("year-available")
    private String yearAvailable;
    @SerializedName("total-available")
    private String totalAvailable;
}
