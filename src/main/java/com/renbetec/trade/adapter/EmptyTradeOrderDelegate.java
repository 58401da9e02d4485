/*
 * Supplies an empty-state row for a recycler list typed on SymbolItem; all of its content comes
 * from the layout returned by getLayoutId, and bindView never reads the data or position it is
 * given.
 */
package com.renbetec.trade.adapter;

import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.trade.bean.SymbolItem;

/**
 * Empty-state row. The layout shows no data, so bindView sets nothing.
 */
public class EmptyTradeOrderDelegate implements RecyclerItem<SymbolItem> {
    @Override
    public int getLayoutId() {
        return R.layout.item_trade_order_empty;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, SymbolItem data, ViewGroup parent) {

    }
}
