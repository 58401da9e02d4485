package com.renbetec.finance.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.io.Serializable;

/**
 * A row of one account's asset list: a search key and a zero test for the total balance screen.
 */
public abstract class BaseAssetInfo implements ViewHandlerNamed, Serializable {

    private boolean show = true;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /** The lowercase key the search box matches. */
    public abstract String getDelagateKey();

    public abstract boolean isZeroAsset();

    static boolean isZero(String value) {
        try {
            return value == null || value.isEmpty() || new java.math.BigDecimal(value).signum() == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
