/*
 * Binds a PointsAction into the account_item_points_action layout for a RecyclerView adapter,
 * looking its three text views up through the holder's ViewCache.
 */
package com.renbetec.points.viewhandler;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.utils.DateUtils;

/**
 * Row of a points action: its type, the points signed by direction and the date.
 */
public class PointsActionItemHandler implements RecyclerItem<PointsAction> {
    @Override
    public int getLayoutId() {
        return R.layout.account_item_points_action;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, PointsAction data, ViewGroup parent) {
        // Only a direction of exactly "out" gives "-"; "in", any other value or null gives "+", so
        // points "50" with direction "out" shows "-50". The raw createdAt goes to
        // DateUtils.formatDate.
        ViewCache helper = easyViewHolder.getHelper();
        ((TextView) helper.findView(R.id.item_points_action_type_tv)).setText(data.getType());
        ((TextView) helper.findView(R.id.item_points_action_points_tv)).setText(("out".equals(data.getDirection()) ? "-" : "+") + data.getPoints());
        ((TextView) helper.findView(R.id.item_points_action_date_tv)).setText(DateUtils.formatDate(data.getCreatedAt()));
    }
}
