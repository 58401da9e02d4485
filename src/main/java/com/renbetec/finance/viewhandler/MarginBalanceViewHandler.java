package com.renbetec.finance.viewhandler;

import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.finance.bean.MarginBalanceHeader;

/**
 * Header of the margin balance list: the net asset, or stars while balances are hidden.
 */
public class MarginBalanceViewHandler implements RecyclerItem<MarginBalanceHeader> {

    @Override
    public int getLayoutId() {
        return R.layout.item_balance_header;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, MarginBalanceHeader item, ViewGroup parent) {
        holder.getHelper().findTextView(R.id.balance_header_balance).setText(item.isShow() ? item.getNetBalance() : "****");
    }
}
