/*
 * Binds one key/value pair of order extra info into a title and a content TextView, with no
 * formatting or alignment changes.
 */
package com.renbetec.lock.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.lock.bean.CloudOrderDetailExtraInfoBean;

public class OrderDetailExtraInfoItem implements ViewHandler<EasyViewHolder, CloudOrderDetailExtraInfoBean> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_order_detail_extra_info;
    }

    @Override
    public void bindView(final EasyViewHolder holder, int position, final CloudOrderDetailExtraInfoBean item, ViewGroup parent) {
        final ViewCache viewCache = holder.getHelper();
        TextView titleTextView = viewCache.findView(R.id.titleTextView);
        TextView contentTextView = viewCache.findView(R.id.contentTextView);

        // Both texts are overwritten on every bind, so a recycled row keeps nothing from its
        // previous item.
        titleTextView.setText(item.key);
        contentTextView.setText(item.value);

    }
}
