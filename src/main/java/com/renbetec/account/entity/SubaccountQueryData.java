package com.renbetec.account.entity;

import lombok.Getter;

/**
 * One balance line of an account: currency, type ("trade", "frozen" ...) and amount.
 */
@Getter
public class SubaccountQueryData {
    private String currency;
    private String type;
    private String balance;
}
