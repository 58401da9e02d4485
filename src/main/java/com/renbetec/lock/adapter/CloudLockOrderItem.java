/*
 * Binds one lock order into a reused currency-record row layout, relabelling its fields for lock
 * data: the amount field shows the lock term, the status field the formatted locked amount, and
 * the time field the creation time. A withdraw button is shown only for orders in the "locking"
 * state whose unlock type is not "auto-unlock". It opens a confirmation dialog, and confirming
 * posts the order wrapped in a CloudLockOrderHolder on the default EventBus. Tapping the row opens
 * the order detail screen, and each click path is reported through LockRewardTracker.
 */
package com.renbetec.lock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.lock.tracking.LockRewardTracker;
import com.renbetec.lock.bean.CloudLockOrder;
import com.renbetec.lock.bean.DialogMessageItem;
import com.renbetec.lock.bean.CloudLockOrderHolder;
import com.renbetec.lock.data.CloudLockDialog;
import com.renbetec.lock.ui.CloudLockOrderDetailActivity;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.PrecisionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CloudLockOrderItem implements ViewHandler<EasyViewHolder, CloudLockOrder> {
    @Override
    public int getLayoutId() {
        return R.layout.item_currency_allrecord;
    }

    @Override
    public void bindView(final EasyViewHolder holder, int position, final CloudLockOrder item, ViewGroup parent) {
        final Context context = holder.itemView.getContext();
        final ViewCache viewCache = holder.getHelper();
        TextView label = viewCache.findTextView(R.id.currency_record_label);
        TextView time = viewCache.findTextView(R.id.currency_record_time);
        TextView cancel = viewCache.findTextView(R.id.currency_record_cancel);
        TextView status = viewCache.findTextView(R.id.currency_record_status);
        TextView amount = viewCache.findTextView(R.id.currency_record_amount);
        ImageView tipIcon = viewCache.findView(R.id.currency_tip_iv);

        TextView amountLabel = viewCache.findTextView(R.id.currency_record_amount_label);
        TextView statusLabel = viewCache.findTextView(R.id.currency_record_status_title);
        TextView timeLabel = viewCache.findTextView(R.id.item_currency_detail_item_convert);

        // The layout's labels are reused with other meanings: the amount label gets the
        // locking-time text and the status label the locking-amount text, matching the values set
        // on amount and status below.
        amountLabel.setText(context.getResources().getString(R.string.cloud_lock_order_locking_time));
        statusLabel.setText(context.getResources().getString(R.string.cloud_lock_order_locking_amount));
        timeLabel.setText(context.getResources().getString(R.string.cloud_lock_order_locking_createtime));
        cancel.setText(context.getResources().getString(R.string.cloud_lock_order_locking_unlock));

        tipIcon.setVisibility(View.GONE);
        label.setText(item.getActivityName());
        // This text is always replaced, because both date branches below set time.
        time.setText(item.getActivityName());

        // Dates in the current year omit the year ("HH:mm MM/dd"); older ones append "/yyyy".
        if (DateUtils.isThisYear(item.getCreatedAt())) {
            time.setText(DateUtils.format(item.getCreatedAt(), "HH:mm MM/dd"));
        } else {
            time.setText(DateUtils.format(item.getCreatedAt(), "HH:mm MM/dd/yyyy "));
        }
        // This is computed once and used both in the status field and in the withdraw dialog.
        // NumberUtils formats it with 12 and the currency's precision, trailing zeros are
        // stripped, then a space and the upper-cased currency are appended.
        String statusAmount = NumberUtils.stripTrailingZeros(NumberUtils.formatSignificant(item.getAmount(),
                12, PrecisionUtils.getSymbolPrecision(item.getCurrency())))
                + " " + item.getCurrency().toUpperCase(Locale.US);

        // The button is hidden for auto-unlock orders and for any state other than locking; a
        // listener is attached only in the visible case.
        if ("auto-unlock".equals(item.getUnlockType()) || !"locking".equals(item.getState())) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(v -> {
                LockRewardTracker.trackOrderClick(context, "withdraw");
                List<DialogMessageItem> items = new ArrayList<>();
                items.add(new DialogMessageItem(context.getResources()
                        .getString(R.string.cloud_lock_order_locking_withdraw_amoun), statusAmount));
                CloudLockDialog.showLockDialog(context,
                        context.getResources().getString(R.string.cloud_lock_order_locking_withdraw, item.getCurrency().toUpperCase(Locale.US)),
                        context.getResources().getString(R.string.cloud_lock_order_locking_withdraw_tips),
                        items,
                        (dialog, which) -> {
                            LockRewardTracker.trackOrderClick(context, "withdraw_cancel");
                        },
                        (dialog, which) -> {
                            // Confirming hands a CloudLockOrderHolder to EventBus.getDefault().d; this row
                            // issues no request itself.
                            postWithdrawRequest(item);
                            LockRewardTracker.trackOrderClick(context, "withdraw_confirm");
                        });
            });
        }

        // Auto-unlock orders show their lock-day count; all others show the manual-unlock label.
        if ("auto-unlock".equals(item.getUnlockType())) {
            amount.setText(context.getResources()
                    .getString(R.string.cloud_lock_order_locking_days, item.getLockDays()));
        } else {
            amount.setText(context.getResources().getString(R.string.cloud_lock_order_locking_manual_unlock));
        }
        status.setText(statusAmount);

        holder.itemView.setOnClickListener(v -> {
            LockRewardTracker.trackOrderClick(context, "detail");
            CloudLockOrderDetailActivity.start(context, item);
        });
    }

    /**
     * Only the event is posted here; whatever subscribes to CloudLockOrderHolder on the default
     * bus carries out the withdraw.
     */
    private void postWithdrawRequest(CloudLockOrder item) {
        EventBus.getDefault().post(new CloudLockOrderHolder(item));
    }
}
