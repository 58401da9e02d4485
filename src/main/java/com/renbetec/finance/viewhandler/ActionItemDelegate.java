/*
 * Binds an ActionItem to the finance action row. The title is shown in upper case under US locale
 * rules, and the whole row is wired to the item's own click listener.
 */
package com.renbetec.finance.viewhandler;

import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.finance.bean.ActionItem;

import java.util.Locale;

/**
 * A row with a title that runs the item's click listener.
 */
public class ActionItemDelegate implements RecyclerItem<ActionItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_finance_action;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, ActionItem item, ViewGroup parent) {
        // Locale.US keeps the case mapping the same whatever the device language.
        holder.getHelper().findTextView(R.id.item_action_title).setText(item.getTitle().toUpperCase(Locale.US));
        holder.itemView.setOnClickListener(item.getClickListener());
    }
}
