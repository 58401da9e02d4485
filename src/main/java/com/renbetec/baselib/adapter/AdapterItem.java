package com.renbetec.baselib.adapter;

/**
 * A list item that names the ViewHandler class which lays it out and binds it.
 */
public interface AdapterItem {
    String getViewHandlerName();
}
