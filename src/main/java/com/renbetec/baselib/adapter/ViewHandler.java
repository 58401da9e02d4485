package com.renbetec.baselib.adapter;

import android.view.ViewGroup;

/**
 * Gives a row its layout and binds an item to it. Handlers implement the layout and bind methods
 * under any one of their names; the adapters call getLayoutId and bindView.
 */
public interface ViewHandler<VH, T> {

    default int getLayoutId() {
        return a();
    }

    default int a() {
        return 0;
    }

    default void bindView(VH holder, int position, T item, ViewGroup parent) {
        bindItem(holder, position, item, parent);
    }

    default void bindItem(VH holder, int position, T item, ViewGroup parent) {
        convert(holder, position, item, parent);
    }

    default void convert(VH holder, int position, T item, ViewGroup parent) {
        bind(holder, position, item, parent);
    }

    default void bind(VH holder, int position, T item, ViewGroup parent) {
        bindViewHolder(holder, position, item, parent);
    }

    default void bindViewHolder(VH holder, int position, T item, ViewGroup parent) {
        a(holder, position, item, parent);
    }

    default void a(VH holder, int position, T item, ViewGroup parent) {
    }
}
