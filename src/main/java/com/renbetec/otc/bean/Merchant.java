package com.renbetec.otc.bean;

/**
 * Merchant kind of the ad and order filters; value is the "blockType" request value.
 */
public enum Merchant {
    NONE(""),
    NORMAL("1"),
    SUPER("3");

    public String value;

    Merchant(String value) {
        this.value = value;
    }
}
