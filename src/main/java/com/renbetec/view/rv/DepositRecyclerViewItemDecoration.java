/*
 * Every row gets bottom space: dividerSize for all rows but the adapter's last, and lastSize for
 * that one. onDraw fills exactly that space with the matching colour. Colours are resolved from
 * resource ids once, in the constructor.
 */
package com.renbetec.view.rv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A divider of one colour and height between rows, and one of another under the last row. */
public class DepositRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint dividerPaint = new Paint();
    private final Paint lastPaint = new Paint();
    private final int dividerSize;
    private final int lastSize;

    public DepositRecyclerViewItemDecoration(Context context, int dividerColorRes, int dividerSize, int lastColorRes, int lastSize) {
        dividerPaint.setColor(ContextCompat.getColor(context, dividerColorRes));
        lastPaint.setColor(ContextCompat.getColor(context, lastColorRes));
        this.dividerSize = dividerSize;
        this.lastSize = lastSize;
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Compares the adapter position, not the child index, so with 3 items positions 0 and 1
        // get dividerSize and position 2 gets lastSize, however far the list has scrolled.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? lastSize : dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean last = isLast(child, parent);
            // The rectangle spans the inner width, from the left padding to the width minus the
            // right padding.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + (last ? lastSize : dividerSize), last ? lastPaint : dividerPaint);
        }
    }
}
