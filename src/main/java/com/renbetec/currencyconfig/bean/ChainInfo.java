/*
 * Gson-mapped description of one chain of a currency: deposit and withdraw texts, minimums and
 * switches, address flags, and whether it is the default chain. Lombok's @Data generates the
 * accessors, equals and hashCode. compareTo lets a list of chains be sorted on the default flag
 * alone.
 */
package com.renbetec.currencyconfig.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * One chain a currency is deposited or withdrawn on. Chain type is "old" or "new" when a currency
 * moves chains. A currency's default chain sorts first; the others keep their order.
 */
@Data
public class ChainInfo implements Serializable, Comparable<ChainInfo> {
    private static final long serialVersionUID = -4772017763918563310L;
    private String chain;
    private String currency;
    @SerializedName("chain_type")
    private String chainType;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("deposit_desc")
    private String depositDesc;
    @SerializedName("deposit_min_amount")
    private String depositMinAmount;
    @SerializedName("withdraw_desc")
    private String withdrawDesc;
    @SerializedName("withdraw_min_amount")
    private String withdrawMinAmount;
    /**
     * An int count of decimals, unlike the String amounts around it; it stays 0 when the key is
     * absent.
     */
    @SerializedName("withdraw_precision")
    private int withdrawPrecision;
    @SerializedName("suspend_deposit_desc")
    private String suspendDepositDesc;
    @SerializedName("suspend_withdraw_desc")
    private String suspendWithdrawDesc;
    @SerializedName("replace_chain_notification_desc")
    private String replaceChainNotificationDesc;
    @SerializedName("replace_chain_popup_desc")
    private String replaceChainPopupDesc;
    /**
     * This and the other boolean flags below read false when their key is missing from the JSON.
     */
    @SerializedName("addr_deposit_tag")
    private boolean addrdepositTag;
    @SerializedName("addr_with_tag")
    private boolean addrWithTag;
    @SerializedName("addr_oneoff")
    private boolean addrOneoff;
    @SerializedName("default_chain")
    private boolean defaultChain;
    @SerializedName("deposit_enable")
    private boolean depositEnable;
    @SerializedName("withdraw_enable")
    private boolean withdrawEnable;
    @SerializedName("hide_chain")
    private boolean hideChain;
    @SerializedName("ignore_chain_type")
    private boolean ignoreChainType;

    /**
     * Arguments are reversed so that the default chain comes first. If this is the default and
     * other is not, Boolean.compare(false, true) gives -1; the reverse gives 1. Two chains with
     * the same flag compare as 0.
     */
    @Override
    public int compareTo(ChainInfo other) {
        return Boolean.compare(other.defaultChain, defaultChain);
    }
}
