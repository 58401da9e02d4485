/*
 * Looks up each item's handler through ViewHandlerFactory, which keeps one handler per class name,
 * for the layout id and the binding. Each row's ListViewHolder sits in its view tag, so a recycled
 * row can be matched by layout.
 */
package com.renbetec.baselib.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.ViewHandlerFactory;
import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.util.List;

/**
 * ListView adapter in the EasyAdapter way: each item names the handler that gives its row layout
 * and binds it. A recycled row is reused only when it has the same layout.
 */
public class ListAdapter<T extends ViewHandlerNamed> extends BaseAdapter {
    private final List<T> items;

    public ListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItemAt(position);
        ViewHandler handler = ViewHandlerFactory.getHandler(item.getViewHandlerName());
        int layoutId = handler.getLayoutId();
        ListViewHolder holder = convertView == null ? null : (ListViewHolder) convertView.getTag();
        // All rows share one recycle pool, as getViewTypeCount is not overridden. A recycled row
        // of another layout, or one without a holder tag, is therefore replaced by a fresh
        // inflation instead of being bound with the wrong views.
        if (holder == null || holder.layoutId != layoutId) {
            holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), layoutId);
        }
        handler.bindView(holder, position, item, parent);
        return holder.getView();
    }
}
