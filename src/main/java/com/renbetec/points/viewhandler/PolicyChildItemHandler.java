/*
 * Binds a PolicyChildItem's text into the child policy layout. bindView casts the row's root view
 * to TextView, so layout_policy_child_item must have a TextView as its root.
 */
package com.renbetec.points.viewhandler;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.points.entity.PolicyChildItem;

public class PolicyChildItemHandler implements RecyclerItem<PolicyChildItem> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_policy_child_item;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, PolicyChildItem data, ViewGroup parent) {
        // The cast fails at bind time if the inflated root is any other view type.
        TextView textView = ((TextView) easyViewHolder.itemView);
        textView.setText(data.getText());
    }
}
