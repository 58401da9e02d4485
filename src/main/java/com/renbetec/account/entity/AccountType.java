/*
 * Lists the four account kinds, with lower-case constant names, so name() returns them exactly as
 * written.
 */
package com.renbetec.account.entity;

public enum AccountType {

    spot,
    margin,
    otc,
    point
}
