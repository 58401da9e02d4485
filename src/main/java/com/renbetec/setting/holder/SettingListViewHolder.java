/*
 * Renders a SettingListItem as a clickable row with a title, a description and a dot indicator,
 * each fetched from the item's listener by key. The item is stored as the row's tag, so the
 * onClick shared by all rows can pass its key to onItemClick.
 */
package com.renbetec.setting.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.setting.model.SettingListItem;

public class SettingListViewHolder implements View.OnClickListener, RecyclerItem<SettingListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.layout_setting_list_item;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, SettingListItem data, ViewGroup parent) {
        if (holder == null || data == null) {
            return;
        }

        ViewCache helper = holder.getHelper();
        TextView title = helper.findView(R.id.id_setting_list_item_title);
        TextView desc = helper.findView(R.id.id_setting_list_item_desc);
        View dot = helper.findView(R.id.id_setting_list_item_dot);
        holder.itemView.setTag(data);
        holder.itemView.setOnClickListener(this);

        if (data.listener != null) {
            title.setText(data.listener.getTitle(data.key));
            desc.setText(data.listener.getDesc(data.key));
            // GONE removes the dot from the layout when the listener reports no dot.
            dot.setVisibility(data.listener.hasDot(data.key) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set in bindView; a view with no tag yields null, and the click is then
        // ignored.
        SettingListItem data = (SettingListItem) v.getTag();
        if (data != null && data.listener != null) {
            data.listener.onItemClick(data.key);
        }
    }
}
