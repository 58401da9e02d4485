/*
 * A Gson-mapped record of one deposit, withdrawal or transfer, shown in lists through
 * FinanceRecordItemDelegate; the hyphenated JSON keys are mapped onto camel-case fields with
 * @SerializedName.
 */
package com.renbetec.finance.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.finance.viewhandler.FinanceRecordItemDelegate;

import java.io.Serializable;

import lombok.Data;

/**
 * One deposit, withdrawal or transfer of a currency. pageType ("lastest" or "all_history") is
 * set by the screen that lists it.
 */
@Data
public class FinanceRecordItem implements ViewHandlerNamed, Serializable {
    /**
     * The boxed id is what TransferOrderPresenter reads as the paging key and as the "from" value
     * of the next page.
     */
    private Long id;
    private String type;
    private String currency;
    @SerializedName("tx-hash")
    private String txHash;
    private String amount;
    private String address;
    @SerializedName("address-tag")
    private String addressTag;
    private String fee;
    private String state;
    @SerializedName("created-at")
    private long createdAt;
    @SerializedName("updated-at")
    private long updatedAt;
    @SerializedName("transaction-id")
    private long transactionId;
    /**
     * Both transient fields are skipped by Java serialization and by Gson's default rules, so they
     * never come from the server and must be set by the screen after parsing.
     */
    private transient TradeType tradeType;
    private transient String pageType;

    @Override
    public String getViewHandlerName() {
        return FinanceRecordItemDelegate.class.getName();
    }
}
