package com.renbetec.account.entity;

/**
 * One account of the user: its id, its type ("spot", "point" ...) and, for a margin account,
 * its symbol.
 */
public class AccountQueryData {
    private int id;
    private String type;
    private String symbol;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSymbol() {
        return symbol;
    }
}
