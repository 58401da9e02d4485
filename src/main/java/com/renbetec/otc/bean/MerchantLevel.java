/*
 * Maps integer merchant-level codes to enum constants, each constant keeping its code in value so
 * it can be converted back.
 */
package com.renbetec.otc.bean;

public enum MerchantLevel {
    NONE(0),
    NORMAL(1),
    AUTH(2),
    SUPER(3);

    public int value;

    MerchantLevel(int value) {
        this.value = value;
    }

    public static MerchantLevel parseMerchant(int value) {
        switch (value) {
            case 1:
                return NORMAL;
            case 2:
                return AUTH;
            case 3:
                return SUPER;
            // Any code outside 1 to 3, including 0 and negatives, falls back to NONE.
            default:
                return NONE;
        }
    }
}
