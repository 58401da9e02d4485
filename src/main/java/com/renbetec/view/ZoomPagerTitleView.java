package com.renbetec.view;

import android.content.Context;
import android.view.Gravity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title that grows while selected. type places the text: 1 for the first tab (left), 3 for
 * the last (right), 2 for the ones between (centre).
 */
public class ZoomPagerTitleView extends SimplePagerTitleView {

    private static final float SELECTED_SCALE = 1.2f;

    public ZoomPagerTitleView(Context context, int type) {
        super(context);
        setGravity((type == 1 ? Gravity.START : type == 3 ? Gravity.END : Gravity.CENTER_HORIZONTAL) | Gravity.BOTTOM);
        if (type == 1) {
            // the first tab grows to the right, away from the edge that would cut it
            setPivotX(0);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(SELECTED_SCALE);
        setScaleY(SELECTED_SCALE);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }
}
