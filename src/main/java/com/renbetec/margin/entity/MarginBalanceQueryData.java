package com.renbetec.margin.entity;

import com.google.gson.annotations.SerializedName;
import com.renbetec.account.entity.SubaccountQueryData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * The margin account of one symbol: its sub-balances (trade, frozen, loan, interest per
 * currency), liquidation price, risk rate and state (working, fl-sys, fl-mgt, fl-end ...).
 */
@Data
public class MarginBalanceQueryData implements Serializable {
    private long id;
    private String symbol;
    private String state;
    @SerializedName("fl-price")
    private String flPrice;
    @SerializedName("risk-rate")
    private String riskRate;
    private List<SubaccountQueryData> list;

    /**
     * True when a loan balance of the account is not zero.
     */
    public boolean isLoan() {
        if (list != null) {
            for (SubaccountQueryData data : list) {
                if ("loan".equals(data.getType()) && data.getBalance() != null
                        && new BigDecimal(data.getBalance()).signum() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True while the account is being liquidated by the system.
     */
    public boolean isLiquidation() {
        return "fl-sys".equals(state) || "fl-mgt".equals(state);
    }
}
