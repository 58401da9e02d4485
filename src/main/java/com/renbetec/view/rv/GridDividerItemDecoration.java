/*
 * Gives each cell side offsets that add up to the same total in every column, so cells stay equal
 * in width while every gap between them equals space. Every cell also gets space below it, and
 * onDraw paints the drawable around each cell before the cells draw.
 */
package com.renbetec.view.rv;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Equal gaps of the given size between the cells of a grid, painted with the drawable. */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int space;

    public GridDividerItemDecoration(Drawable divider, int space) {
        this.divider = divider;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int column = position % spans;
        // The column is the position modulo the span count, which matches the cell's column when
        // each item takes one span. With 3 spans and space 30, column 0 gets 0 left and 20 right,
        // column 1 gets 10 and 10, and column 2 gets 20 and 0. Each cell loses 20 and each gap is
        // 30. A non-grid layout manager counts as 1 span, with no side offsets.
        outRect.left = column * space / spans;
        outRect.right = space - (column + 1) * space / spans;
        outRect.bottom = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            divider.setBounds(child.getLeft() - space, child.getTop(), child.getRight() + space, child.getBottom() + space);
            divider.draw(c);
        }
    }
}
