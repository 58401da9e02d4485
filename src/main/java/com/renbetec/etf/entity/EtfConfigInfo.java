/*
 * Gson-mapped ETF settings: purchase and redemption minimum and maximum amounts as ints, the two
 * fee rates as strings, a status code and a unit-price list. Lombok @Data generates the accessors.
 */
package com.renbetec.etf.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class EtfConfigInfo implements Serializable {
    private static final long serialVersionUID = -6750212428881275361L;
    /**
     * Known values of etfStatus, from 1 to 5.
     */
    public static final int ETF_STATUS_NORMAL = 1;
    public static final int ETF_STATUS_WINDOW_OPEN = 2;
    public static final int ETF_STATUS_STOP_PURCHASE_REDEMPTION = 3;
    public static final int ETF_STATUS_STOP_PURCHASE = 4;
    public static final int ETF_STATUS_STOP_REDEMPTION = 5;
    /**
     * Each SerializedName maps a snake_case JSON key onto the camel-case field.
     */
    @SerializedName("purchase_min_amount")
    private int purchaseMinAmount;
    @SerializedName("purchase_max_amount")
    private int purchaseMaxAmount;
    @SerializedName("redemption_min_amount")
    private int redemptionMinAmount;
    @SerializedName("redemption_max_amount")
    private int redemptionMaxAmount;
    @SerializedName("purchase_fee_rate")
    private String purchaseFeeRate;
    @SerializedName("redemption_fee_rate")
    private String redemptionFeeRate;
    @SerializedName("etf_status")
    private int etfStatus;
    @SerializedName("unit_price")
    private List<UnitPrice> unitPrice;
}
