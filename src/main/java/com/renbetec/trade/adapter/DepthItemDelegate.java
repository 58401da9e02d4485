/*
 * Binds a PriceLevel into a single-text depth row and shows its price string. The selected level
 * gets the highlight colour and every other level gets the main text colour. A tap reports the
 * level's key, its price and the position from this bind to the level's callback.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.trade.bean.PriceLevel;

public class DepthItemDelegate implements RecyclerItem<PriceLevel> {
    @Override
    public int getLayoutId() {
        return R.layout.item_depth;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, PriceLevel childData, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        Context context = holder.itemView.getContext();
        TextView itemDepthTv = (TextView) helper.findView(R.id.item_depth_tv);
        itemDepthTv.setText(childData.getPrice());
        if (childData.isSelected()) {
            itemDepthTv.setTextColor(ContextCompat.getColor(context, R.color.global_huobi_color));
        } else {
            itemDepthTv.setTextColor(ContextCompat.getColor(context, R.color.global_main_text_color));
        }
        // The listener is attached only when a callback exists. The lambda captures the position
        // from this bind and calls getCallback() again when the tap happens.
        if (childData.getCallback() != null) {
            holder.itemView.setOnClickListener(v -> {
                childData.getCallback().onResult(childData.getKey(), childData.getPrice(), position);
            });
        }
    }
}
