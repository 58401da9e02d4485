package com.renbetec.currencyconfig.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * Fields every trading pair shares, pro and margin alike. State is one of online, offline,
 * pre-online, suspend or transfer-board; weight orders the lists (larger first).
 */
@Data
public class SymbolInfo implements Serializable {
    private static final long serialVersionUID = 3954720164711837652L;
    private String symbol;
    @SerializedName("symbol_name")
    private String symbolName;
    @SerializedName("base_currency")
    private String baseCurrency;
    @SerializedName("quote_currency")
    private String quoteCurrency;
    private String state;
    private String weight;
    @SerializedName("symbol_partition")
    private String symbolPartition;
    /** Milliseconds at which a pre-online pair opens. */
    @SerializedName("trade_open_at")
    private long tradeOpenAt;
    @SerializedName("suspend_desc")
    private String suspendDesc;
    @SerializedName("transfer_board_desc")
    private String transferBoardDesc;
    @SerializedName("white_enabled")
    private boolean whiteEnabled;
    @SerializedName("country_disabled")
    private boolean countryDisabled;
    @SerializedName("prime_cloud_tag")
    private boolean primeCloudTag;
}
