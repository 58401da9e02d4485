/*
 * Binds one brokerage return record row: the account, the arrival status, the formatted date, and
 * point and cash amounts each prefixed with a plus sign. Whether the state string reads "finished"
 * decides both the status text and whether each amount is highlighted. The row model rides on the
 * view's tag so the holder, acting as click listener, can pass the tapped item to its callback.
 */
package com.renbetec.invite.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.invite.bean.InviteReturnRecordListItem;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.PrecisionUtils;

import java.util.Locale;

public class InviteReturnRecordItemHolder implements View.OnClickListener, RecyclerItem<InviteReturnRecordListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.layout_invite_return_record_list_item;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, InviteReturnRecordListItem data, ViewGroup parent) {
        if (easyViewHolder == null || data == null) {
            return;
        }

        easyViewHolder.itemView.setTag(data);
        easyViewHolder.itemView.setOnClickListener(this);

        ViewCache viewCache = easyViewHolder.getHelper();
        TextView account = (TextView) viewCache.findView(R.id.tv_invite_return_record_account);
        TextView state = (TextView) viewCache.findView(R.id.tv_invite_return_record_status);
        TextView date = (TextView) viewCache.findView(R.id.tv_invite_return_record_date);
        TextView pointCard = (TextView) viewCache.findView(R.id.tv_invite_return_record_point_card);
        TextView money = (TextView) viewCache.findView(R.id.tv_invite_return_record_money);
        TextView unit = (TextView) viewCache.findView(R.id.tv_invite_return_record_cash_unit);

        account.setText(data.getAccount());
        // Only the exact, case-sensitive string "finished" counts; a null or any other state shows
        // the not-arrived text.
        boolean finished = "finished".equals(data.getState());
        state.setText(finished ? HuobiApplication.getInstance2().getString(R.string.invite_return_record_list_item_status)
                : HuobiApplication.getInstance2().getString(R.string.invite_return_record_list_item_status_unarrived));
        date.setText(DateUtils.formatDate(data.getDate()));
        // The plus sign is added whatever the value, and the point and cash amounts use different
        // precision settings.
        pointCard.setText("+" + NumberUtils.truncate(data.getBrokeragePoint().doubleValue(), PrecisionUtils.getDefaultPrecision8()));
        money.setText("+" + NumberUtils.truncate(data.getBrokerageAmount().doubleValue(),PrecisionUtils.getDefaultPrecisionMax()));
        // An amount is highlighted only when the record is finished and that amount is nonzero;
        // for example, a finished record with 0 points and 12.5 cash highlights only the cash, and
        // an unfinished one highlights neither.
        pointCard.setTextColor((finished && data.getBrokeragePoint().doubleValue() != 0.0) ? easyViewHolder.itemView.getResources().getColor(R.color.invite_return_record_list_item_color_light)
                : easyViewHolder.itemView.getResources().getColor(R.color.global_secondary_text_color));
        money.setTextColor((finished && data.getBrokerageAmount().doubleValue() != 0.0) ? easyViewHolder.itemView.getResources().getColor(R.color.invite_return_record_list_item_color_light)
                : easyViewHolder.itemView.getResources().getColor(R.color.global_secondary_text_color));
        // The brokerage label is a format string whose placeholder is filled with the USDT unit
        // text, and Locale.US keeps that formatting the same whatever the device locale is.
        String string = easyViewHolder.itemView.getResources().getString(R.string.invite_return_record_list_item_brokerage);
        String usdString = easyViewHolder.itemView.getResources().getString(R.string.invite_return_unit_usdt);
        unit.setText(String.format(Locale.US, string, usdString));
    }

    @Override
    public void onClick(View v) {
        InviteReturnRecordListItem item = (InviteReturnRecordListItem) v.getTag();
        if (item != null && item.callback != null) {
            item.callback.onItemClicked(item);
        }
    }
}
