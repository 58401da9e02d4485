/*
 * Binds one chain chip in a withdraw chain picker from a ChainItem and sends taps back to that
 * item's callback. At bind time the callback's canSelect decides how the chip is drawn: selected
 * chips get an outline and the major colour, others a filled background. Each bind builds a new
 * GradientDrawable for the row.
 */
package com.renbetec.finance.viewhandler;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.finance.bean.ChainItem;

/**
 * The colour fields are read from resources when position 0 is bound or when they are not yet
 * loaded, then reused for every other row.
 */
public class ChainWithdrawItemDelegate implements RecyclerItem<ChainItem> {

    /**
     * Both sizes are converted to pixels once, when the delegate is created, and every row shares
     * them.
     */
    private float cornerRadius = ScreenUtils.dpToPx(1.5f);
    private float strokeWidth = ScreenUtils.dpToPx(0.5f);
    private int majorColor;
    private int backgroundColor;
    private int textColor;

    @Override
    public int getLayoutId() {
        return R.layout.item_chain_withdraw;
    }

    @Override
    public void bindView(EasyViewHolder holder, final int position, ChainItem bean, ViewGroup parent) {
        TextView chainTextView = (TextView) holder.getHelper().findView(R.id.balance_header_hint);
        final ChainInfo chainInfo = bean == null ? null : bean.getChainInfo();

        boolean selected = false;
        if (position == 0 || majorColor == 0){
            majorColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.baseColorMajorTheme100);
            backgroundColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.baseColorDeepestBackground);
            textColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.baseColorPrimaryText);
        }

        if (chainInfo != null) {
            chainTextView.setText(chainInfo.getDisplayName());

        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(cornerRadius);
        // When the bean or its callback is missing, the chip stays unselected.
        selected = bean != null && bean.getCallback() != null && bean.getCallback().canSelect(position, chainInfo);
        if (selected) {
            // A selected chip gets a stroke but no fill colour, so whatever lies behind the row
            // shows through inside the outline.
            gradientDrawable.setStroke((int) strokeWidth ,majorColor);
            chainTextView.setTextColor(majorColor);
        } else {
            gradientDrawable.setColor(backgroundColor);
            chainTextView.setTextColor(textColor);
        }
        gradientDrawable.setCornerRadius(cornerRadius);
        holder.itemView.setBackground(gradientDrawable);
        // Captured at bind time. Tapping the already selected chip does nothing, so
        // onSelect fires only when the selection changes.
        final boolean finalSelected = selected;
        // position and chainInfo are the values from this bind. The chips redraw with the new
        // selection only after the list rebinds them following onSelect.
        holder.itemView.setOnClickListener(v -> {
            if (!finalSelected && bean != null && bean.getCallback() != null) {
                bean.getCallback().onSelect(position, chainInfo);
            }
        });
    }
}
