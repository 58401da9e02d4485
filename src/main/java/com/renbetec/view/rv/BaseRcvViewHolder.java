package com.renbetec.view.rv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A holder that inflates its own layout, then finds its views (onBindViews) and sets them up once
 * (onSetViews); the adapter hands each item to onUpdateViews.
 */
public abstract class BaseRcvViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseRcvViewHolder(int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        onBindViews();
        onSetViews();
    }

    public abstract void onBindViews();

    public abstract void onSetViews();

    public abstract void onUpdateViews(T data, int position);
}
