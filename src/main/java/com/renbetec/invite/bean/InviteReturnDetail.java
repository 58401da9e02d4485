package com.renbetec.invite.bean;

import java.io.Serializable;

/**
 * One inviter of the ranking with the rebate earned in USDT (amountSum) and points (pointSum).
 */
public class InviteReturnDetail implements Serializable {
    private String account;
    private Double amountSum;
    private Double pointSum;

    public String getAccount() {
        return account;
    }

    public Double getAmountSum() {
        return amountSum;
    }

    public Double getPointSum() {
        return pointSum;
    }
}
