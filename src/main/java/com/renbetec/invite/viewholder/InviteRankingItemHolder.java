/*
 * Binds one invite ranking row by putting the row model on the view's tag and filling in the rank
 * number, the account and two truncated totals. On tap it passes the row's detail to the row's
 * callback. The holder itself is the click listener and keeps no per-row state, so it reads
 * everything back from the tag.
 */
package com.renbetec.invite.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.invite.bean.InviteRankingListItem;
import com.renbetec.utils.PrecisionUtils;

public class InviteRankingItemHolder implements View.OnClickListener, RecyclerItem<InviteRankingListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.layout_invite_ranking_list_item;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, InviteRankingListItem data, ViewGroup parent) {
        if (easyViewHolder == null || data == null) {
            return;
        }

        easyViewHolder.itemView.setOnClickListener(this);
        easyViewHolder.itemView.setTag(data);

        // Ranks are shown starting after the first three, so adapter position 0 displays as 4 and
        // position 5 as 9.
        int displayedPosition = position + 3 + 1;
        ViewCache viewCache = easyViewHolder.getHelper();
        TextView account = (TextView) viewCache.findView(R.id.id_invite_ranking_list_account);
        TextView usdtAmount = (TextView) viewCache.findView(R.id.id_invite_ranking_list_usdt_amount);
        TextView pointAmount = (TextView) viewCache.findView(R.id.id_invite_ranking_list_point_amount);
        TextView titleView = (TextView) viewCache.findView(R.id.id_invite_ranking_list_item_title);
        View divider = viewCache.findView(R.id.id_invite_ranking_list_item_divider);
        titleView.setText(String.valueOf(displayedPosition));
        // The first row in this list has no divider; every later row shows one.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        account.setText(data.inviteReturnDetail.getAccount());
        // The amount and point columns use different precision settings, so the same value may
        // show a different count of decimals in each.
        usdtAmount.setText(NumberUtils.truncate(data.inviteReturnDetail.getAmountSum().doubleValue(), PrecisionUtils.getDefaultPrecision2()));
        pointAmount.setText(NumberUtils.truncate(data.inviteReturnDetail.getPointSum().doubleValue(), PrecisionUtils.getDefaultPrecisionBase2()));
    }

    @Override
    public void onClick(View v) {
        // The tag set during binding carries the row model, and rows without a callback ignore the
        // tap.
        InviteRankingListItem item = (InviteRankingListItem) v.getTag();
        if (item != null && item.callback != null) {
            item.callback.onDetailLoaded(item.inviteReturnDetail);
        }
    }
}
