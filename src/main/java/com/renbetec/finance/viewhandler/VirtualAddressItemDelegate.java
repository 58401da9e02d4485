/*
 * Shows a saved withdraw address with its note. A tap returns the address as the result only when
 * the hosting activity was started in pick mode.
 */
package com.renbetec.finance.viewhandler;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.finance.bean.VirtualAddressInfo;

/**
 * A saved withdraw address; when the book was opened to pick one ("select_address"), a tap hands
 * it back as "select_withdraw_address".
 */
public class VirtualAddressItemDelegate implements RecyclerItem<VirtualAddressInfo> {

    @Override
    public int getLayoutId() {
        return R.layout.item_virtual_address;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, VirtualAddressInfo item, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        helper.findTextView(R.id.item_virtual_address_note).setText(item.getNote());
        helper.findTextView(R.id.item_virtual_address).setText(item.getAddress());
        holder.itemView.setOnClickListener(v -> {
            // The cast needs the row's context to be the hosting Activity. It runs on every tap,
            // even when nothing is returned.
            Activity activity = (Activity) v.getContext();
            // The extra defaults to false. So when the book is opened just to browse, a tap does
            // nothing.
            if (activity.getIntent().getBooleanExtra("select_address", false)) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("select_withdraw_address", item));
                activity.finish();
            }
        });
    }
}
