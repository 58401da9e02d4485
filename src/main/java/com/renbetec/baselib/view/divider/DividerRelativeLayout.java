/*
 * PercentRelativeLayout with the same divider support as DividerLinearLayout, plus a getter that
 * gives callers the helper.
 */
package com.renbetec.baselib.view.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;

/**
 * 可以支持分割线
 */

public class DividerRelativeLayout extends PercentRelativeLayout {

    private DividerHelper dividerHelper;

    public DividerRelativeLayout(Context context) {
        super(context);
        // With null attributes the helper keeps direction 0, so this constructor produces no
        // divider.
        initDivider(context, null);
    }

    public DividerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDivider(context, attrs);
    }

    public DividerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDivider(context, attrs);
    }

    private void initDivider(Context context, AttributeSet attrs) {
        dividerHelper = new DividerHelper(this, attrs);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // dividerHelper is null while the helper is being built and calls back here from
        // applyPadding.
        if (dividerHelper != null) {
            dividerHelper.applyPadding();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dividers are painted here, before the child views are drawn on top of them.
        dividerHelper.drawDividers(canvas);
    }

    /**
     * Returns the same helper instance that handles this layout's padding and drawing.
     */
    public DividerHelper getDividerHelper() {
        return dividerHelper;
    }
}
