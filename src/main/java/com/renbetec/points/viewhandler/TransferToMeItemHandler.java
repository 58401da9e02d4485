/*
 * Renders one points transfer row with account, amount, status and date, and forwards taps to the
 * item's own listener. The handler is itself the click listener for every row: bindView stores the
 * item in the row view's tag and onClick reads it back. The status text depends on both the
 * record's state and whether its type is "transfer-in".
 */
package com.renbetec.points.viewhandler;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.points.entity.PointsTransferItem;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.PrecisionUtils;

public class TransferToMeItemHandler implements View.OnClickListener, RecyclerItem<PointsTransferItem> {


    @Override
    public int getLayoutId() {
        return R.layout.layout_transfer_to_me_list_item;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, PointsTransferItem data, ViewGroup parent) {
        Logger.debug("TransferToMeListItemHandler-->handleView-->" + data.points);
        TextView accountTv;
        TextView sizeTv;
        TextView statusTv;
        TextView dateTv;

        Resources r = easyViewHolder.itemView.getResources();
        // The tag is reset on every bind because rows are reused; otherwise a tap could report the
        // item from an earlier bind.
        easyViewHolder.itemView.setTag(data);
        easyViewHolder.itemView.setOnClickListener(this);
        accountTv = ((TextView) easyViewHolder.getHelper().findView(R.id.tv_points_transfer_order_account));
        sizeTv = ((TextView) easyViewHolder.getHelper().findView(R.id.tv_points_transfer_order_size));
        statusTv = ((TextView) easyViewHolder.getHelper().findView(R.id.tv_points_transfer_order_status));
        dateTv = ((TextView) easyViewHolder.getHelper().findView(R.id.tv_points_transfer_order_date));


        accountTv.setText(data.points.getAccount());
        // The total points value is truncated to the precision returned by getEightPrecision for a
        // null argument.
        sizeTv.setText(NumberUtils.truncate(data.points.getTotalPoints(),
            PrecisionUtils.getEightPrecision(null)));
        String statusText = "";
        // A state matching no case leaves statusText empty, so the status view shows nothing.
        switch (data.points.getState()) {
            case "submitted":
                // For "transfer-in" records, the submitted state shows the waiting-to-receive
                // text; any other type shows the generic waiting text.
                statusText = "transfer-in".equals(data.points.getType()) ? r.getString(R.string.my_transfer_item_waiting_receive) : r.getString(R.string.points_transfer_order_status_waiting);
                break;
            case "finished":
                statusText = r.getString(R.string.points_transfer_order_status_finished);
                break;
            case "denied":
                // Denied and canceled split the same way: transfer-in records use the i_rejecct
                // and he_cancel strings, while all other types use the generic reject and canceled
                // strings.
                statusText = "transfer-in".equals(data.points.getType()) ? r.getString(R.string.points_transfer_order_status_i_rejecct) : r.getString(R.string.points_transfer_order_status_reject);
                break;
            case "canceled":
                statusText = "transfer-in".equals(data.points.getType()) ? r.getString(R.string.points_transfer_order_status_he_cancel) : r.getString(R.string.points_transfer_order_status_canceled);
                break;
        }
        statusTv.setText(statusText);
        dateTv.setText(DateUtils.formatDate(data.points.getCreatedAt()));
    }

    @Override
    public void onClick(View v) {
        // Reads back the item stored by bindView; a view without a tag, or an item without a
        // listener, makes the tap do nothing.
        PointsTransferItem listItem = (PointsTransferItem) v.getTag();
        if (listItem != null && listItem.getListener() != null){
            listItem.getListener().onItemClick(listItem);
        }
    }
}
