/*
 * Shows a one-off deposit address with its assignment time. A tap returns the whole address object
 * as the hosting activity's result and closes that activity.
 */
package com.renbetec.finance.viewhandler;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.finance.bean.OneOffAddress;
import com.renbetec.utils.DateUtils;

/**
 * A past one-off address; a tap hands it back to the deposit screen as "one_off_address".
 */
public class OneOffAddressItemDelegate implements RecyclerItem<OneOffAddress> {

    @Override
    public int getLayoutId() {
        return R.layout.item_one_off_address;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, OneOffAddress item, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        helper.findTextView(R.id.item_one_off_address).setText(item.getAddress());
        helper.findTextView(R.id.item_one_off_address_time).setText(DateUtils.format(item.getAssignedAt()));
        holder.itemView.setOnClickListener(v -> {
            // The cast requires the row's context to be the Activity that hosts the list. Any
            // other context type throws ClassCastException on tap.
            Activity activity = (Activity) v.getContext();
            // The whole OneOffAddress goes into the result intent, so the caller receives the
            // object and not just the address text.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("one_off_address", item));
            // setResult comes before finish so the starting screen's onActivityResult receives
            // RESULT_OK together with the address.
            activity.finish();
        });
    }
}
