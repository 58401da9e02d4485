/*
 * A Gson-mapped saved withdraw address, kept per currency by VirtualAddressRepository and listed
 * through VirtualAddressItemDelegate.
 */
package com.renbetec.finance.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.finance.viewhandler.VirtualAddressItemDelegate;

import java.io.Serializable;

import lombok.Data;

/**
 * A saved withdraw address of the address book.
 */
@Data
public class VirtualAddressInfo implements ViewHandlerNamed, Serializable {
    private long id;
    private String currency;
    private String address;
    /**
     * The server sends the tag under "addr-tag".
     */
    @SerializedName("addr-tag")
    private String tag;
    private String note;
    /**
     * A null or empty chain marks an address saved without a chain; the repository includes those
     * when asked with withoutChain.
     */
    private String chain;

    @Override
    public String getViewHandlerName() {
        return VirtualAddressItemDelegate.class.getName();
    }
}
