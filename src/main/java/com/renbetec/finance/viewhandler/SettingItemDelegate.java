/*
 * Lists one currency label in upper case. A tap opens the withdraw form for that currency.
 */
package com.renbetec.finance.viewhandler;

import android.app.Activity;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.finance.bean.SettingItem;
import com.renbetec.finance.ui.WithdrawActivity;
import com.renbetec.trade.bean.TradeType;

import java.util.Locale;

/**
 * A currency of the withdraw list; a tap opens its withdraw form.
 */
public class SettingItemDelegate implements RecyclerItem<SettingItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_finance_action;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, SettingItem item, ViewGroup parent) {
        holder.getHelper().findTextView(R.id.item_action_title).setText(item.getLabel().toUpperCase(Locale.US));
        // The raw label is passed, not the upper-cased text shown, and TradeType.PRO is used for
        // every row. The row's context must be an Activity, or the cast throws.
        holder.itemView.setOnClickListener(v -> WithdrawActivity.start((Activity) v.getContext(), item.getLabel(), TradeType.PRO));
    }
}
