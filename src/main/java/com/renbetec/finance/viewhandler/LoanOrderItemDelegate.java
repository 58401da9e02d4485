/*
 * Binds one loan order to a row of item_loan_order. The adapter inflates the layout named by
 * getLayoutId, then calls bindView with the row's holder, and the delegate fills four text views
 * found through the holder's ViewCache.
 */
package com.renbetec.finance.viewhandler;

import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.finance.bean.LoanOrderItem;
import com.renbetec.utils.DateUtils;

import java.util.Locale;

/**
 * A loan order row: currency, amount left, interest left, time.
 */
public class LoanOrderItemDelegate implements RecyclerItem<LoanOrderItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_loan_order;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, LoanOrderItem item, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        // getCurrency must not be null, since toUpperCase is called on it. Locale.US keeps the
        // casing the same whatever the device language is, so "usdt" always shows as "USDT".
        helper.findTextView(R.id.item_loan_order_currency).setText(item.getCurrency().toUpperCase(Locale.US));
        // Both balances are shown exactly as the strings the bean returns. Only the creation time
        // goes through DateUtils.format.
        helper.findTextView(R.id.item_loan_order_amount).setText(item.getLoanBalance());
        helper.findTextView(R.id.item_loan_order_interest).setText(item.getInterestBalance());
        helper.findTextView(R.id.item_loan_order_time).setText(DateUtils.format(item.getCreatedAt()));
    }
}
