/*
 * Clears a rectangle that grows the target's bounds outward by the four paddings. For example, a
 * target of (10, 20, 110, 70) with padding 5 on every side clears (5, 15, 115, 75).
 */
package com.renbetec.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.renbetec.view.showcaseview.ShowcaseDrawer;

/** Shows the target through a rectangle the size of the view, widened by the given paddings. */
public class RectangleShowcaseView implements ShowcaseDrawer {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public RectangleShowcaseView(View target) {
        this(target, 0, 0, 0, 0);
    }

    public RectangleShowcaseView(View target, int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void drawShowcase(Canvas canvas, Rect target, Paint clearPaint) {
        canvas.drawRect(target.left - left, target.top - top, target.right + right, target.bottom + bottom, clearPaint);
    }
}
