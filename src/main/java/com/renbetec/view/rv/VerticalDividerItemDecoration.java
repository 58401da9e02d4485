/*
 * Applies the same rules in getItemOffsets, which reserves the space, and in onDraw, which paints
 * it beneath the rows, so dividers land in the gaps. A top divider goes above adapter position 0
 * only when showFirst is set, and a bottom divider goes wherever hasBottom allows.
 */
package com.renbetec.view.rv;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider of the given height under each row of a vertical list; showFirst adds one above
 * the first row, showLast keeps the one under the last row.
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int dividerSize;
    private final boolean showFirst;
    private final boolean showLast;

    /**
     * Keeps the divider under the last row.
     */
    public VerticalDividerItemDecoration(Drawable divider, int dividerSize, boolean showFirst) {
        this(divider, dividerSize, showFirst, true);
    }

    public VerticalDividerItemDecoration(Drawable divider, int dividerSize, boolean showFirst, boolean showLast) {
        this.divider = divider;
        this.dividerSize = dividerSize;
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    /**
     * The height of one divider, as passed to the constructor.
     */
    public int getDividerSize() {
        return dividerSize;
    }

    /**
     * NO_POSITION views, such as ones being removed, get nothing. With 4 items and showLast false,
     * positions 0 to 2 get a bottom divider and position 3 does not.
     */
    private boolean hasBottom(int position, RecyclerView parent) {
        return position != RecyclerView.NO_POSITION && (showLast || position < parent.getAdapter().getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, showFirst && position == 0 ? dividerSize : 0, 0, hasBottom(position, parent) ? dividerSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the inner width between the list's left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (showFirst && position == 0) {
                divider.setBounds(left, child.getTop() - dividerSize, right, child.getTop());
                divider.draw(c);
            }
            if (hasBottom(position, parent)) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + dividerSize);
                divider.draw(c);
            }
        }
    }
}
