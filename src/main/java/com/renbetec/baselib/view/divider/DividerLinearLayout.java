/*
 * LinearLayout that hands divider padding and drawing to a DividerHelper, forwarding each
 * setPadding and onDraw call to it.
 */
package com.renbetec.baselib.view.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可以支持分割线
 */

public class DividerLinearLayout extends LinearLayout {

    private DividerHelper dividerHelper;

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDivider(context, attrs);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDivider(context, attrs);
    }

    private void initDivider(Context context, AttributeSet attrs) {
        dividerHelper = new DividerHelper(this, attrs);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // dividerHelper is still null while the helper's constructor calls setPadding, so this
        // check avoids a call on an unset field.
        if (dividerHelper != null) {
            dividerHelper.applyPadding();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup's onDraw runs before its children are drawn, so the children paint over the
        // divider.
        super.onDraw(canvas);
        dividerHelper.drawDividers(canvas);
    }
}
