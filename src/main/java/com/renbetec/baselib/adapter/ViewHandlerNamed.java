package com.renbetec.baselib.adapter;

/**
 * Item of the Easy, list and pager adapters: getViewHandlerName returns the handler's class name.
 */
public interface ViewHandlerNamed extends AdapterItem {
}
