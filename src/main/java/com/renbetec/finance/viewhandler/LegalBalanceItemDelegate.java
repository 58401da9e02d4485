/*
 * Binds one LegalDetailInfo to an OTC balance row. The currency code is upper-cased under US
 * locale rules and the available and on-order amounts are shown as given. A row tap starts
 * OtcCurrencyDetailActivity with the whole item in the "currency_detail_info" extra.
 */
package com.renbetec.finance.viewhandler;

import android.content.Intent;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.finance.bean.LegalDetailInfo;
import com.renbetec.finance.ui.OtcCurrencyDetailActivity;

import java.util.Locale;

/**
 * An OTC account coin row; a tap opens its detail.
 */
public class LegalBalanceItemDelegate implements RecyclerItem<LegalDetailInfo> {

    @Override
    public int getLayoutId() {
        return R.layout.item_legal_balance;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, LegalDetailInfo item, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        helper.findTextView(R.id.item_legal_balance_currency).setText(item.getCurrency().toUpperCase(Locale.US));
        helper.findTextView(R.id.item_legal_balance_available).setText(item.getAvailableAble());
        helper.findTextView(R.id.item_legal_balance_onorders).setText(item.getOnOrders());
        // The item travels as an intent extra, so LegalDetailInfo must be Parcelable or
        // Serializable for this putExtra to compile, and the detail screen receives a copy rather
        // than the same object.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), OtcCurrencyDetailActivity.class).putExtra("currency_detail_info", item)));
    }
}
