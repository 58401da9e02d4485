/*
 * Lists one OTC account entry by its cash flow amount and creation time. A tap opens
 * OtcCurrencyDetailOrderActivity for that entry.
 */
package com.renbetec.finance.viewhandler;

import android.content.Intent;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.finance.bean.OtcFinanceRecordItem;
import com.renbetec.finance.ui.OtcCurrencyDetailOrderActivity;
import com.renbetec.utils.DateUtils;

/**
 * An OTC account entry; a tap opens its detail.
 */
public class OtcFinanceRecordItemDelegate implements RecyclerItem<OtcFinanceRecordItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_otc_finance_record;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, OtcFinanceRecordItem item, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        helper.findTextView(R.id.item_otc_finance_record_amount).setText(item.getCashFreeFlow());
        helper.findTextView(R.id.item_otc_finance_record_time).setText(DateUtils.format(item.getGmtCreate()));
        // The entire record travels under "otc_finance_record_item". Resetting the listener on
        // each bind keeps a recycled row pointing at the entry it currently shows.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), OtcCurrencyDetailOrderActivity.class).putExtra("otc_finance_record_item", item)));
    }
}
