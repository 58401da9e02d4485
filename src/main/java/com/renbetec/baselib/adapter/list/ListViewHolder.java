package com.renbetec.baselib.adapter.list;

import android.view.View;

import com.renbetec.baselib.util.ViewCache;

/**
 * Row of a ListAdapter: the row view and a ViewCache over it.
 */
public class ListViewHolder {
    private final View view;
    private final ViewCache holder;
    final int layoutId;

    ListViewHolder(View view, int layoutId) {
        this.view = view;
        this.layoutId = layoutId;
        holder = new ViewCache(view);
        view.setTag(this);
    }

    public ViewCache getHolder() {
        return holder;
    }

    public View getView() {
        return view;
    }
}
