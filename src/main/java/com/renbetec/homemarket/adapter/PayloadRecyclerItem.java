package com.renbetec.homemarket.adapter;

import android.view.ViewGroup;

import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;

import java.util.List;

/**
 * A row handler that can also rebind a row for a partial change (RecyclerView payloads).
 */
public interface PayloadRecyclerItem<T> extends RecyclerItem<T> {
    void bindViewWithPayloads(EasyViewHolder holder, int position, T item, ViewGroup parent, List<Object> payloads);
}
