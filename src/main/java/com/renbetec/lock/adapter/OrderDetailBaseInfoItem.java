/*
 * Binds one key/value pair of order base info into a title and a content TextView. Positions 2, 5,
 * 8 and so on are right-aligned and all others are left-aligned.
 */
package com.renbetec.lock.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.lock.bean.CloudOrderDetailBaseInfoBean;

public class OrderDetailBaseInfoItem implements ViewHandler<EasyViewHolder, CloudOrderDetailBaseInfoBean> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_order_detail_base_info;
    }

    @Override
    public void bindView(final EasyViewHolder holder, int position, final CloudOrderDetailBaseInfoBean item, ViewGroup parent) {
        final ViewCache viewCache = holder.getHelper();
        TextView titleTextView = viewCache.findView(R.id.titleTextView);
        TextView contentTextView = viewCache.findView(R.id.contentTextView);

        titleTextView.setText(item.key);
        contentTextView.setText(item.value);

        // The else branch matters for recycling: without it, a view once bound at a right-aligned
        // position would stay right-aligned at any other position.
        if (position % 3 == 2) {
            titleTextView.setGravity(Gravity.RIGHT);
            contentTextView.setGravity(Gravity.RIGHT);
        } else {
            titleTextView.setGravity(Gravity.LEFT);
            contentTextView.setGravity(Gravity.LEFT);
        }
    }
}
