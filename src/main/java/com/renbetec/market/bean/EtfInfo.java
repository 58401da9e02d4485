package com.renbetec.market.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * An ETF's launch time (milliseconds) and its shares in issue.
 */
@Data
public class EtfInfo implements Serializable {
    private static final long serialVersionUID = -5581201716453910475L;
    @SerializedName("setup_day")
    private long setupDay;
    @SerializedName("real_time_etf_amount")
    private double realTimeEtfAmount;
}
