/*
 * Binds one UnitPrice into a two-text row: the amount string exactly as received, and the currency
 * upper-cased with Locale.US so the result does not change with the device language, as it would
 * under a Turkish locale.
 */
package com.renbetec.etf.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.etf.entity.UnitPrice;

import java.util.Locale;

public class UnitPriceDelegate implements RecyclerItem<UnitPrice> {
    @Override
    public int getLayoutId() {
        return R.layout.item_etf_details_unit_price;
    }

    @Override
    public void bindView(EasyViewHolder holder, int i, UnitPrice unitPrice, ViewGroup viewGroup) {
        ViewCache helper = holder.getHelper();
        holder.itemView.getContext();
        TextView amountTv = (TextView) helper.findView(R.id.item_etf_details_amount_tv);
        TextView currencyTv = (TextView) helper.findView(R.id.item_etf_details_currency_tv);
        amountTv.setText(unitPrice.getAmount());
        // getCurrency must not be null here, or toUpperCase throws while binding.
        currencyTv.setText(unitPrice.getCurrency().toUpperCase(Locale.US));
    }
}
