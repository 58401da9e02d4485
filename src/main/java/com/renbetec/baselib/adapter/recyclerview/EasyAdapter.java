/*
 * Connects a RecyclerView to per-item ViewHandlers: each item names its handler, and
 * ViewHandlerFactory resolves that name both when choosing a layout and when binding.
 * getItemViewType records the handler class's hash code against the handler's layout id in
 * viewTypes, and createEasyViewHolder reads that layout id back. RecyclerView asks for an item's
 * view type before it creates a holder of that type, so the map is filled before it is read. The
 * handler is looked up again by name for every bind.
 */
package com.renbetec.baselib.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.ViewHandlerFactory;
import com.renbetec.baselib.adapter.AdapterItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyAdapter<T extends AdapterItem> extends RecyclerView.Adapter {
    private List<T> items;
    /**
     * Maps view type, which is a handler class hash code, to layout resource id; only
     * getItemViewType writes it.
     */
    private Map<Integer, Integer> viewTypes;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EasyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEasyViewHolder(parent, viewType);
    }


    public EasyAdapter(List<T> items) {
        setItems(items);
        viewTypes = new HashMap<Integer, Integer>();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        ViewHandler recyclerViewHandler = ViewHandlerFactory.getHandler(getItem(position).getViewHandlerName());
        viewTypes.put(recyclerViewHandler.getClass().hashCode(), recyclerViewHandler.getLayoutId());
        // The view type is the handler class's hash, so items whose handlers share a class share
        // one layout and reuse each other's recycled holders.
        return recyclerViewHandler.getClass().hashCode();
    }

    public EasyViewHolder createEasyViewHolder(final ViewGroup parent, int viewType) {
        return EasyViewHolder.create(parent, viewTypes.get(viewType));
    }

    public void bindViewHolder(EasyViewHolder holder, int position) {
        // The parent passed to the handler is the row's current parent, normally this RecyclerView
        // once the holder is attached.
        ViewHandlerFactory.getHandler(getItem(position).getViewHandlerName()).bindView(holder, position, getItem(position), (ViewGroup) holder.itemView.getParent());
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return null == items ? 0 : items.size();
    }


    public void setItems(List<T> items) {
        this.items = items;
    }
}
