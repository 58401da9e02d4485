/*
 * Binds one FinanceRecordItem into a record row. bindView maps the raw type and state strings to
 * localized text through typeName and stateName, and formats the creation time with DateUtils. It
 * shows a cancel button only for a virtual withdrawal still in the submitted state. A tap on
 * cancel posts the item itself on the default EventBus, so whichever subscriber takes
 * FinanceRecordItem events performs the cancel. The delegate keeps no state of its own.
 */
package com.renbetec.finance.viewhandler;

import android.content.Context;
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
        helper.findTextView(R.id.item_finance_record_type).setText(typeName(holder.itemView.getContext(), item.getType()));
        helper.findTextView(R.id.item_finance_record_amount).setText(item.getAmount());
        helper.findTextView(R.id.item_finance_record_state).setText(stateName(holder.itemView.getContext(), item.getState()));
        helper.findTextView(R.id.item_finance_record_time).setText(DateUtils.format(item.getCreatedAt()));
        View cancel = helper.findView(R.id.item_finance_record_cancel);
        // Both strings must match exactly, so a "withdraw-virtual-fast" record or one already
        // "reviewed" gets no button.
        boolean cancelable = "withdraw-virtual".equals(item.getType()) && "submitted".equals(item.getState());
        cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, visible or not, so a recycled row never keeps the
        // previous record's listener. While the view is GONE it cannot be tapped.
        cancel.setOnClickListener(v -> EventBus.getDefault().post(item));
    }

    /**
     * The type in words, grouped as the record screen's type filter groups them; a move between
     * the exchange account and the margin or OTC account names its side of the exchange account.
     * An unknown type shows as the server sends it.
     */
    private static String typeName(Context context, String type) {
        // A null type gives null text, which clears the view instead of leaving a value from a
        // recycled row.
        if (type == null) {
            return null;
        }
        switch (type) {
            case "withdraw-fiat":
                return context.getString(R.string.currency_history_type_legal_withdraw);
            case "deposit-fiat":
                return context.getString(R.string.currency_history_type_legal_deposit);
            // Plain and fast variants share one label. A fast withdrawal therefore reads the same
            // in the list but never gets a cancel button in bindView.
            case "withdraw-virtual":
            case "withdraw-virtual-fast":
                return context.getString(R.string.currency_history_type_withdraw);
            case "deposit-virtual":
            case "deposit-virtual-fast":
            case "deposit-virtual-mgt-special":
                return context.getString(R.string.currency_history_type_deposit);
            // Moves between the user and operations, marketing or incentive accounts, and the
            // membership charges, all display under one system label.
            case "marketing-account-transfer-in":
            case "operations-account-loan-to-user-trade":
            case "operations-account-recycling-user-trade-principal":
            case "operations-account-expenditure":
            case "operations-account-earning":
            case "operations-account-deposit-compensate-expenditure":
            case "operations-account-withdraw-compensate-expenditure":
            case "operations-account-deposit-compensate-earning":
            case "operations-account-withdraw-compensate-earning":
            case "inspire-account-to-user-trade":
            case "user-trade-to-inspire-account":
            case "member-enroll":
            case "member-renew":
            case "member-upgrade":
                return context.getString(R.string.currency_history_type_system);
            case "fork-transfer-out":
            case "rebate-account-transfer-in":
                return context.getString(R.string.currency_history_type_transfer_in);
            case "fork-transfer-in":
                return context.getString(R.string.currency_history_type_transfer_out);
            case "otc-to-pro":
            case "margin-transfer-out":
                return context.getString(R.string.transfer_history_type_to);
            case "pro-to-otc":
            case "margin-transfer-in":
                return context.getString(R.string.transfer_history_type_from);
            // Falling back to the raw code keeps a new server type visible instead of blank; for
            // example, an unlisted "abc-xyz" shows as "abc-xyz".
            default:
                return type;
        }
    }

    /** The state in words; an unknown state shows as the server sends it. */
    private static String stateName(Context context, String state) {
        // A null state gives empty text, the same as a null type in typeName.
        if (state == null) {
            return null;
        }
        // Only these four states are translated, and "canceled" reuses the string resource
        // cloud_dw_status_canceled.
        switch (state) {
            case "submitted":
                return context.getString(R.string.finance_record_state_submitted);
            case "reviewed":
                return context.getString(R.string.finance_record_state_reviewed);
            case "confirmed":
                return context.getString(R.string.finance_record_state_confirmed);
            case "canceled":
                return context.getString(R.string.cloud_dw_status_canceled);
            default:
                return state;
        }
    }
}
