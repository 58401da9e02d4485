/*
 * Reserves space in getItemOffsets and paints it in onDraw, beneath the rows, from the same rules,
 * so the painted strips fit the gaps exactly. Only adapter position 0 gets the top gap, and
 * hasBottom decides each bottom divider.
 */
package com.renbetec.view.rv;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of gapSize painted with the background drawable above the first row, and a divider of
 * dividerSize between rows; showLast adds the divider under the last row too.
 */
public class CommonVerticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable background;
    private final Drawable divider;
    private final int gapSize;
    private final int dividerSize;
    private final boolean showLast;

    public CommonVerticalDividerItemDecoration(Drawable background, Drawable divider, int gapSize, int dividerSize, boolean showLast) {
        this.background = background;
        this.divider = divider;
        this.gapSize = gapSize;
        this.dividerSize = dividerSize;
        this.showLast = showLast;
    }

    /**
     * A view with NO_POSITION, such as one being removed, gets no divider. With 5 items and
     * showLast false, positions 0 to 3 get a divider and position 4 does not.
     */
    private boolean hasBottom(int position, RecyclerView parent) {
        return position != RecyclerView.NO_POSITION && (showLast || position < parent.getAdapter().getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position == 0 ? gapSize : 0, 0, hasBottom(position, parent) ? dividerSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Strips span the list's inner width, from the left padding to the width minus the right
        // padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The top gap is painted only while row 0 is attached, just above its top edge.
            if (position == 0) {
                background.setBounds(left, child.getTop() - gapSize, right, child.getTop());
                background.draw(c);
            }
            if (hasBottom(position, parent)) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + dividerSize);
                divider.draw(c);
            }
        }
    }
}
