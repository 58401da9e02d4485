package com.renbetec.finance.viewhandler;

import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.finance.bean.ExchangeBalanceHeader;

/**
 * Header of the exchange balance list: the net asset, or stars while balances are hidden.
 */
public class ExchangeBalanceViewHandler implements RecyclerItem<ExchangeBalanceHeader> {

    @Override
    public int getLayoutId() {
        return R.layout.item_balance_header;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, ExchangeBalanceHeader item, ViewGroup parent) {
        holder.getHelper().findTextView(R.id.balance_header_balance).setText(item.isShow() ? item.getNetBalance() : "****");
    }
}
