package com.renbetec.account.entity;

/**
 * One balance line of an account: currency, type ("trade", "frozen" ...) and amount.
 */
public class SubaccountQueryData {
    private String currency;
    private String type;
    private String balance;

    public String getCurrency() {
        return currency;
    }

    public String getType() {
        return type;
    }

    public String getBalance() {
        return balance;
    }
}
