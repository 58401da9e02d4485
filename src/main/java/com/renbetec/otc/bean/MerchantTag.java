/*
 * Merchant tags, each holding a numeric id; BLUE_SHIELD is the only one.
 */
package com.renbetec.otc.bean;

public enum MerchantTag {
    BLUE_SHIELD(1);

    public int id;

    MerchantTag(int id) {
        this.id = id;
    }

}
