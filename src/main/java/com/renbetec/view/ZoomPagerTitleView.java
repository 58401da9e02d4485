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

    private final int type;

    public ZoomPagerTitleView(Context context, int type) {
        super(context);
        this.type = type;
        setGravity((type == 1 ? Gravity.START : type == 3 ? Gravity.END : Gravity.CENTER_HORIZONTAL) | Gravity.BOTTOM);
    }

    /** Grows from the side its text keeps to, so the larger text stays inside the tab strip. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setPivotX(type == 1 ? 0 : type == 3 ? w : w / 2f);
        setPivotY(h);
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
