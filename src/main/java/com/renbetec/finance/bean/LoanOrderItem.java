/*
 * A Gson-mapped loan of one margin pair, listed by LoanOrderItemDelegate on the loan and repay
 * page that TransferOrderPresenter pages through.
 */
package com.renbetec.finance.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.finance.viewhandler.LoanOrderItemDelegate;

import java.io.Serializable;

import lombok.Data;

/**
 * One loan of a margin pair: amount, interest and what is left to repay.
 */
@Data
public class LoanOrderItem implements ViewHandlerNamed, Serializable {
    /**
     * The boxed id is the paging key and distinct key used by TransferOrderPresenter.
     */
    private Long id;
    private String symbol;
    private String currency;
    /**
     * The hyphenated server keys map onto these camel-case fields; the amounts stay strings so no
     * precision is lost in parsing.
     */
    @SerializedName("loan-amount")
    private String loanAmount;
    @SerializedName("loan-balance")
    private String loanBalance;
    @SerializedName("interest-rate")
    private String interestRate;
    @SerializedName("interest-amount")
    private String interestAmount;
    @SerializedName("interest-balance")
    private String interestBalance;
    private String state;
    @SerializedName("created-at")
    private long createdAt;

    @Override
    public String getViewHandlerName() {
        return LoanOrderItemDelegate.class.getName();
    }
}
