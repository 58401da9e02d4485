/*
 * Binds one position record to two cells: the date text as received, and the amount paired with
 * its upper-cased position currency.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.trade.prime.bean.PositionDataBean;

import java.util.Locale;

/**
 * Prime 持仓详情列表项
 */
public class PrimePositionItemDelegate implements RecyclerItem<PositionDataBean> {
    @Override
    public int getLayoutId() {
        return R.layout.item_prime_detail_position;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, PositionDataBean data, ViewGroup parent) {
        Context context = holder.itemView.getContext();
        ViewCache viewCache = holder.getHelper();
        TextView tvItemTime = viewCache.findView(R.id.item_prime_time);
        TextView tvItemAmount = viewCache.findView(R.id.item_prime_amount);

        // The date string is set as given, with no parsing or formatting here.
        tvItemTime.setText(data.getDate());
        // Amount text is written when a position currency is present, and cleared otherwise.
        if (!TextUtils.isEmpty(data.getPositionCurrency())) {
            // The amount becomes a string by concatenation and goes with the currency into the
            // shared currency-position format; amount 50 with currency "usdt" fills it with "50"
            // and "USDT", and Locale.US keeps that upper-casing the same on every device locale.
            tvItemAmount.setText(String.format(context.getString(R.string.prime_detail_currency_position), data.getAmount() + "", data.getPositionCurrency().toUpperCase(Locale.US)));
        } else {
            tvItemAmount.setText("");
        }


    }
}
