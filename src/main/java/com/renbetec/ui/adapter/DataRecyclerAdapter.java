package com.renbetec.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.renbetec.view.rv.BaseRcvViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses create BaseRcvViewHolders, which get each item through
 * onUpdateViews. refresh redraws after the list was changed in place.
 */
public abstract class DataRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> data = new ArrayList<>();

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseRcvViewHolder<T>) holder).onUpdateViews(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
