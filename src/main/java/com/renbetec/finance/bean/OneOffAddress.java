/*
 * A Gson-mapped deposit address handed out for a single deposit, listed through
 * OneOffAddressItemDelegate; the JSON key "assigned-at" fills assignedAt.
 */
package com.renbetec.finance.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.finance.viewhandler.OneOffAddressItemDelegate;

import java.io.Serializable;

import lombok.Data;

/**
 * A deposit address given out for one deposit.
 */
@Data
public class OneOffAddress implements ViewHandlerNamed, Serializable {
    private long id;
    private String currency;
    private String address;
    @SerializedName("assigned-at")
    private long assignedAt;

    @Override
    public String getViewHandlerName() {
        return OneOffAddressItemDelegate.class.getName();
    }
}
