package com.renbetec.finance.viewhandler;

import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.finance.bean.FinanceRecordItem;
import com.renbetec.utils.DateUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * A finance record row: type, amount, state, time; a withdrawal still being checked offers a
 * cancel button that posts the record to the screen's presenter.
 */
public class FinanceRecordItemDelegate implements RecyclerItem<FinanceRecordItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_finance_record;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, FinanceRecordItem item, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        helper.findTextView(R.id.item_finance_record_type).setText(item.getType());
        helper.findTextView(R.id.item_finance_record_amount).setText(item.getAmount());
        helper.findTextView(R.id.item_finance_record_state).setText(item.getState());
        helper.findTextView(R.id.item_finance_record_time).setText(DateUtils.format(item.getCreatedAt()));
        View cancel = helper.findView(R.id.item_finance_record_cancel);
        boolean cancelable = "withdraw-virtual".equals(item.getType()) && "submitted".equals(item.getState());
        cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> EventBus.getDefault().post(item));
    }
}
