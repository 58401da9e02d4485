/*
 * Binds one pay-method filter item per row: the icon and label are looked up by the item's pay
 * method id, and the item is stored on the row view so the shared click handler can read it back.
 * A click opens the add-pay-method screen with the item as the "otc_pay_method_data" extra, then
 * records the click with the item's name.
 */
package com.renbetec.otc.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.helper.OtcPayMethodRepository;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.otc.ui.OtcPayMethodAddActivity;

public class AdsPayMethodDelegate implements RecyclerItem<AdsFilterItem.PayMethodItem>, View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.item_pay_method_detail;
    }

    @Override
    public void bindView(EasyViewHolder holder, int pos, AdsFilterItem.PayMethodItem data, ViewGroup parent) {

        View view = holder.itemView;

        ViewCache viewCache = holder.getHelper();
        TextView payName = viewCache.findView(R.id.item_pay_name);
        ImageView icon = viewCache.findView(R.id.item_pay_icon);
        OtcPayMethodRepository.setPayMethodIcon(icon,data.getPayMethodId());
        OtcPayMethodRepository.setPayMethodText(payName, data.getPayMethodId());
        // The tag is the only link from a row to its data; bindView writes it on every bind, so
        // recycled rows report the item they now show.
        view.setTag(R.id.item_data, data);
        view.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // The cast relies on the tag set in bindView, so a view bound elsewhere would not carry
        // this item.
        AdsFilterItem.PayMethodItem item = (AdsFilterItem.PayMethodItem) v.getTag(R.id.item_data);
        Intent intent = new Intent();
        intent.putExtra("otc_pay_method_data", item);
        intent.setClass(v.getContext(), OtcPayMethodAddActivity.class);
        v.getContext().startActivity(intent);
        // The click is tracked after the screen is started, using the item's name rather than its
        // id.
        OtcTracker.trackPaymentTypeClick(v.getContext(),item.getName());
    }
}
