/*
 * Binds a PointsMenuItem into account_item_points_menu, putting title, selection and click
 * handling straight onto the row's root view.
 */
package com.renbetec.points.viewhandler;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.points.entity.PointsMenuItem;

/**
 * Row of a points filter menu: its title, marked while selected; the layout root is the TextView.
 */
public class PointsMenuItemHandler implements RecyclerItem<PointsMenuItem> {
    @Override
    public int getLayoutId() {
        return R.layout.account_item_points_menu;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, PointsMenuItem data, ViewGroup parent) {
        TextView textView = (TextView) easyViewHolder.itemView;
        textView.setText(data.getTitle());
        textView.setSelected(data.isSelected());
        // Listener and selected state are set on every bind, so a recycled row takes those of the
        // item it now shows rather than keeping the previous item's.
        textView.setOnClickListener(data.getClickListener());
    }
}
