/*
 * Binds one invitation record row, showing the invitee's account name, the formatted registration
 * time and a valid or invalid status whose text and color both follow the state code. The row
 * model is stored as the view's tag so the click handler can hand it back to the row's callback.
 */
package com.renbetec.invite.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.invite.bean.InviteRecordListItem;
import com.renbetec.utils.DateUtils;

public class InviteRecordItemHolder implements View.OnClickListener, RecyclerItem<InviteRecordListItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_invite_record_list_item;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, InviteRecordListItem data, ViewGroup parent) {
        // A null holder or model leaves the row unbound, so it keeps whatever it showed before.
        if (easyViewHolder == null || data == null) {
            return;
        }
        easyViewHolder.itemView.setTag(data);
        easyViewHolder.itemView.setOnClickListener(this);

        ViewCache viewCache = easyViewHolder.getHelper();
        TextView accountName = (TextView) viewCache.findView(R.id.id_invite_record_list_item_title);
        TextView registerTime = (TextView) viewCache.findView(R.id.id_invite_record_list_item_desc);
        TextView state = (TextView) viewCache.findView(R.id.id_invite_record_list_item_status);

        accountName.setText(data.getAccountName());
        registerTime.setText(DateUtils.formatDate(data.getRegisterTime()));
        // Only state code 1 counts as valid; any other value, such as 0 or 2, shows the invalid
        // text and the disabled color.
        boolean effective = data.getState() == 1;
        // Label strings come from the application instance, while colors come from the row view's
        // resources.
        state.setText(effective ? HuobiApplication.getInstance2().getString(R.string.invite_record_expand_state_valid)
                :HuobiApplication.getInstance2().getString(R.string.invite_record_expand_state_invalid));
        state.setTextColor(effective ? easyViewHolder.itemView.getResources().getColor(R.color.invite_record_list_item_status_text_color_enable)
                :easyViewHolder.itemView.getResources().getColor(R.color.invite_record_list_item_status_text_color_disable));
    }

    @Override
    public void onClick(View v) {
        // Rows whose model has no callback ignore the click.
        InviteRecordListItem item = (InviteRecordListItem) v.getTag();
        if (item != null && item.callback != null) {
            item.callback.onItemClicked(item);
        }
    }
}
