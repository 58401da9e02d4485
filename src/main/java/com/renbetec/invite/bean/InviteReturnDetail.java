package com.renbetec.invite.bean;

import java.io.Serializable;

import lombok.Getter;

/**
 * One inviter of the ranking with the rebate earned in USDT (amountSum) and points (pointSum).
 */
@Getter
public class InviteReturnDetail implements Serializable {
    private String account;
    private Double amountSum;
    private Double pointSum;
}
