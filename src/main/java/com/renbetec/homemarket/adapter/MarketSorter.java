package com.renbetec.homemarket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.ViewHandlerFactory;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;

import java.util.List;

/**
 * The markets tab's adapter: a change notified with payloads goes to the row handler's
 * bindViewWithPayloads when it is a PayloadRecyclerItem, any other bind as in EasyAdapter.
 */
public class MarketSorter<T extends ViewHandlerNamed> extends EasyAdapter<T> {

    public MarketSorter(List<T> items) {
        super(items);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ViewHandler handler = ViewHandlerFactory.getHandler(getItem(position).getViewHandlerName());
        if (payloads.isEmpty() || !(handler instanceof PayloadRecyclerItem)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        ((PayloadRecyclerItem<T>) handler).bindViewWithPayloads((EasyViewHolder) holder, position, getItem(position),
                (ViewGroup) holder.itemView.getParent(), payloads);
    }
}
