/*
 * A pager tab title that swaps its background resource whenever it is selected or deselected.
 */
package com.renbetec.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/** The buy or sell tab of the order form: its background changes with the selection too. */
public class TradeBuySellView extends SimplePagerTitleView {

    private int normalDrawable;
    private int selectedDrawable;

    public TradeBuySellView(Context context) {
        super(context);
    }

    public void setNormalDrawable(int drawableId) {
        normalDrawable = drawableId;
        // The normal background is applied straight away. The selected one is only stored, and is
        // applied on the next onSelected.
        setBackgroundResource(drawableId);
    }

    public void setSelectedDrawable(int drawableId) {
        selectedDrawable = drawableId;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setBackgroundResource(selectedDrawable);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setBackgroundResource(normalDrawable);
    }
}
