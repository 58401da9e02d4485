/*
 * Binds one quote-currency filter entry in a recycler list. The entry's selected flag picks its
 * background and text colour, and its label is shown in upper case. A tap stores the row position
 * on the view, switches the background to the selected style and passes the tap to the click
 * listener held by the data item.
 */
package com.renbetec.order.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.order.bean.OrderListItem;

import java.util.Locale;

public class OrderFilterQuoteItem implements RecyclerItem<OrderListItem> {


    @Override
    public int getLayoutId() {
        return R.layout.item_order_filter_quote;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, OrderListItem data, ViewGroup parent) {
        ViewCache viewCache = holder.getHelper();
        Context context = holder.itemView.getContext();
        TextView quoteTV = (TextView) viewCache.findView(R.id.quote_currency_tv);
        if (data.isSelected()) {
            quoteTV.setBackgroundResource(R.drawable.order_filter_item_select);
            quoteTV.setTextColor(ContextCompat.getColor(context, R.color.global_small_area_bg_color));
        } else {
            quoteTV.setBackgroundResource(R.drawable.order_filter_item_normal);
            quoteTV.setTextColor(ContextCompat.getColor(context, R.color.global_main_text_color));
        }

        // Locale.US keeps the upper-casing the same whatever the device language is.
        quoteTV.setText(data.getLabel().toUpperCase(Locale.US));
        holder.itemView.setOnClickListener(v -> {
            // The position is stored under a tag id on the tapped view, so the shared listener can
            // read which row was hit.
            v.setTag(R.id.item_data1, position);
            // Only the background changes on tap. The text colour keeps whatever the last bind
            // set.
            if (!data.isSelected()) {
                quoteTV.setBackgroundResource(R.drawable.order_filter_item_select);
            }
            //点击监听
            View.OnClickListener listener = data.getClickListener();
            // With no listener, the tap only tags the view and restyles it.
            if (null != listener) {
                listener.onClick(v);
            }
        });

    }
}
