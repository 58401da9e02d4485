/*
 * Gson-mapped history record of one ETF purchase or redemption, with type and status constants and
 * a nested detail block. getViewHandlerName returns PurchaseRedemptionDelegate's class name, which
 * ties these records to the row binding in that delegate.
 */
package com.renbetec.etf.entity;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.etf.adapter.PurchaseRedemptionDelegate;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class EtfPurchaseRedemption implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = -1608111390334105632L;
    public static final int TYPE_PURCHASE = 1;
    public static final int TYPE_REDEMPTION = 2;
    public static final int STATUS_NOT_COMPLETE = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_ERROR = 3;
    private long id;
    @SerializedName("gmt_created")
    private long gmtCreated;
    private String currency;
    private String amount;
    /**
     * PurchaseRedemptionDelegate compares this field with TYPE_PURCHASE and TYPE_REDEMPTION; any
     * other value gets the system label there.
     */
    private int type;
    private int status;
    private EtfPurchaseRedemptionDetail detail;

    @Data
    public class EtfPurchaseRedemptionDetail implements Serializable {
        private static final long serialVersionUID = -2521011078083002265L;
        @SerializedName("used_currency_list")
        private List<UnitPrice> usedCurrencyList;
        private String rate;
        private String fee;
        @SerializedName("point_card_amount")
        private String pointCardAmount;
        /**
         * For purchase rows, PurchaseRedemptionDelegate searches this list for an hb10 entry to
         * display.
         */
        @SerializedName("obtain_currency_list")
        private List<UnitPrice> obtainCurrencyList;
    }

    /**
     * Returns the fully qualified class name, so renaming or moving PurchaseRedemptionDelegate
     * changes this value.
     */
    @Override
    public String getViewHandlerName() {
        return PurchaseRedemptionDelegate.class.getName();
    }
}
