package com.renbetec.account.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap right of and below every item of a list or grid (pixels).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;

    public SpaceItemDecoration(Context context, int space) {
        this(context, space, space);
    }

    /** The gap below an item, then the gap right of it: the ETF holdings grid keeps its two columns 50dp apart, its rows close. */
    public SpaceItemDecoration(Context context, int vertical, int horizontal) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, horizontal, vertical);
    }
}
