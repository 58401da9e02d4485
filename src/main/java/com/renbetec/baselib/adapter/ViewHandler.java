package com.renbetec.baselib.adapter;

import android.view.ViewGroup;

/**
 * Gives a row its layout and binds an item to it; the adapters call getLayoutId and bindView.
 */
public interface ViewHandler<VH, T> {

    default int getLayoutId() {
        return 0;
    }

    default void bindView(VH holder, int position, T item, ViewGroup parent) {
    }
}
