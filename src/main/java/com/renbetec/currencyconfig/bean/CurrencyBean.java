/*
 * Gson-mapped settings of one currency: texts, deposit and withdraw switches, address flags, and
 * its chains as nested ChainInfo entries. Lombok @Data generates the accessors, equals and
 * hashCode.
 */
package com.renbetec.currencyconfig.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A currency's deposit and withdrawal settings; weight orders the lists, precision is the number
 * of decimals, both as received.
 */
@Data
public class CurrencyBean implements Serializable {
    private static final long serialVersionUID = 5160233312460982231L;
    private String name;
    /**
     * Both are Strings, so a caller must parse them before comparing or rounding; a missing key
     * leaves null rather than 0.
     */
    private String weight;
    private String precision;
    @SerializedName("deposit_min_amount")
    private String depositMinAmount;
    @SerializedName("deposit_desc")
    private String depositDesc;
    @SerializedName("withdraw_desc")
    private String withdrawDesc;
    @SerializedName("suspend_deposit_desc")
    private String suspendDepositDesc;
    @SerializedName("suspend_withdraw_desc")
    private String suspendWithdrawDesc;
    @SerializedName("suspend_visible_desc")
    private String suspendVisibleDesc;
    /**
     * Read from the "chains" key and null when it is absent. ChainInfo.compareTo lets this list be
     * sorted with the default chain first.
     */
    @SerializedName("chains")
    private List<ChainInfo> chainInfos;
    private boolean visible;
    @SerializedName("deposit_enabled")
    private boolean depositEnabled;
    @SerializedName("withdraw_enabled")
    private boolean withdrawEnabled;
    @SerializedName("white_enabled")
    private boolean whiteEnabled;
    @SerializedName("country_disabled")
    private boolean countryDisabled;
    @SerializedName("currency_addr_with_tag")
    private boolean currencyAddrWithTag;
    @SerializedName("currency_addr_oneoff")
    private boolean currencyAddrOneoff;
}
