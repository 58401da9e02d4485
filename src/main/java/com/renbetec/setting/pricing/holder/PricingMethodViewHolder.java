/*
 * Renders a PricingMethodItem as a clickable row showing the method's title and a mark icon. The
 * icon is visible only for the selected method. The item is kept as the row's tag, so the shared
 * onClick can pass its key to onSelect.
 */
package com.renbetec.setting.pricing.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.setting.pricing.model.PricingMethodItem;

public class PricingMethodViewHolder implements View.OnClickListener, RecyclerItem<PricingMethodItem> {

    @Override
    public int getLayoutId() {
        return R.layout.layout_pricing_method_item;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, PricingMethodItem data, ViewGroup parent) {
        if (holder == null || data == null) {
            return;
        }

        ViewCache helper = holder.getHelper();
        TextView title = helper.findView(R.id.id_pricing_method_item_title);
        View icon = helper.findView(R.id.id_pricing_method_item_icon);
        holder.itemView.setTag(data);
        holder.itemView.setOnClickListener(this);

        if (data.listener != null) {
            title.setText(data.listener.getTitle(data.key));
            // GONE removes the mark from unselected rows; rebinding after a selection moves the
            // mark to the new row.
            icon.setVisibility(data.listener.isSelected(data.key) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        PricingMethodItem data = (PricingMethodItem) v.getTag();
        if (data != null && data.listener != null) {
            // In PricingMethodActivity this saves the chosen type and closes the screen.
            data.listener.onSelect(data.key);
        }
    }
}
