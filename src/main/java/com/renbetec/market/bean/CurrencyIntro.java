/*
 * Gson maps the snake_case JSON keys of a coin introduction onto these text fields, and Lombok's
 * @Data supplies the accessors. Serializable lets the object be put into a Bundle or Intent.
 */
package com.renbetec.market.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * A coin's introduction (the intro tab), all values as text to show.
 */
@Data
public class CurrencyIntro implements Serializable {
    /**
     * Fixed so that serialized copies stay readable after the class changes.
     */
    private static final long serialVersionUID = 2297416019847711502L;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("publish_time")
    private String publishTime;
    @SerializedName("publish_volume")
    private String publishVolume;
    @SerializedName("circulate_volume")
    private String circulateVolume;
    @SerializedName("crowdfunding_price")
    private String crowdfundingPrice;
    @SerializedName("white_paper")
    private String whitePaper;
    @SerializedName("official_website")
    private String officialWebsite;
    @SerializedName("block_query")
    private String blockQuery;
    private String summary;
    @SerializedName("currency_introduction_url")
    private String currencyIntroductionUrl;
}
