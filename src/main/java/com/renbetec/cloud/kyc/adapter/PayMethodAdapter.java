/*
 * Binds one saved payment method row and handles its deletion. The bank name, account name and
 * account number come from the bean. A positive id hides a status label and enables swiping, while
 * an id of zero or less shows the label and locks the swipe menu. Tapping the delete icon opens a
 * two-button dialog. Confirming sends the id to the delete endpoint, and on success shows a toast
 * and posts a PayMethodDeletedEvent on the default EventBus for other screens to react to. The
 * delete tap, the cancel and the confirm are each tracked.
 */
package com.renbetec.cloud.kyc.adapter;

import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.event.PayMethodDeletedEvent;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.swipemenulib.SwipeMenuLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付方式列表 item
 *
 */

public class PayMethodAdapter implements RecyclerItem<CloudPayMethodBean> {


    @Override
    public int getLayoutId() {
        return R.layout.item_user_pay_method_detail;
    }

    @Override
    public void bindView(final EasyViewHolder holder, int itemPosition, final CloudPayMethodBean model, ViewGroup parent) {
        View itemView = holder.itemView;
        SwipeMenuLayout swipeMenu = itemView.findViewById(R.id.item_pay_method_swipe);
        ViewCache cache = holder.getHelper();
        TextView tvName = (TextView) cache.findView(R.id.item_pay_name);
        TextView tvCreditName = (TextView) cache.findView(R.id.item_pay_credit_name);
        TextView tvCreditNum = (TextView) cache.findView(R.id.item_pay_credit_num);
        ImageView ivDelete = (ImageView) cache.findView(R.id.delete);
        tvName.setText(model.getBankName());
        tvCreditName.setText(model.getAccountName());
        tvCreditNum.setText(model.getAccountNumber());
        TextView reviewLabel = itemView.findViewById(R.id.reviewLabel);
        // For example, id 12 hides the label and allows swiping; id 0 shows the label and disables
        // swiping.
        reviewLabel.setVisibility(model.getId() > 0 ? View.GONE : View.VISIBLE);
        swipeMenu.setSwipeEnable(model.getId() > 0);
        // A new listener is set on each bind because holders are recycled; the lambda captures
        // this bind's model, so a reused row deletes the item currently shown.
        ivDelete.setOnClickListener(v -> {
            ClickTracker.trackPaymentClick(v.getContext(), "fiat_deleted");
            String title = itemView.getResources().getString(R.string.cloud_delete_pay_method);
            String cancel = itemView.getResources().getString(R.string.market_coll_edit_cancle_text);
            String confirm = itemView.getResources().getString(R.string.market_coll_edit_ok_text);
            // The listeners follow the button text order: the first handles the cancel button, the
            // second the confirm button.
            DialogUtils.showNewTwoButtonDialog(holder.itemView.getContext(), null, title, cancel, confirm, (dialog, which) -> {
                dialog.cancel();
                ClickTracker.trackPaymentClick(v.getContext(), "fiat_deleted_cancel");
            }, (dialog, which) -> {
                // Deletion is started before the dialog closes, and its result arrives
                // asynchronously.
                deletePayMethod(holder.itemView.getContext(), model);
                dialog.cancel();
                ClickTracker.trackPaymentClick(v.getContext(), "fiat_deleted_confirm");
            });
        });
        // Stores the bound bean on the row, so code that holds only the view can read it back.
        itemView.setTag(R.id.item_data, model);
    }

    public void deletePayMethod(Context context, CloudPayMethodBean item) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.getId());
        // The request is built from a one-entry map holding only the id and runs on
        // Schedulers.io(); only a success callback is supplied here.
        CloudServiceHelper.getInstance().deletePayMethod(params)
                .compose(RxTransformers.applyWithLifecycle(null, Schedulers.io()))
                .subscribe(CallbackSubscriber.create(data -> {
                    ToastUtils.showSystemShort(context.getResources().getString(R.string.cloud_pay_method_del_succeed));
                    PayMethodDeletedEvent event = new PayMethodDeletedEvent();
                    EventBus.getDefault().post(event);
                }));
    }
}
