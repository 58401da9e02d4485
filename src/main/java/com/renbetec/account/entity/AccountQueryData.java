package com.renbetec.account.entity;

import lombok.Getter;

/**
 * One account of the user: its id, its type ("spot", "point" ...) and, for a margin account,
 * its symbol.
 */
@Getter
public class AccountQueryData {
    private int id;
    private String type;
    private String symbol;
}
