/*
 * Keeps a view's height equal to the bottom of the window's visible display frame, so the view
 * shrinks when that frame shrinks, such as when the soft keyboard opens. The global layout
 * listener holds the instance, and each layout pass updates the height only when the value
 * changes.
 */
package com.renbetec.app.device;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自适应布局高度
 */
public class ViewHeightAdjuster {
    private View targetView;
    private int lastHeight;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * No reference is returned; the registered listener is what keeps the adjuster alive.
     */
    public static void attachTo(View targetView) {
        new ViewHeightAdjuster(targetView);
    }

    private ViewHeightAdjuster(View targetView) {
        // A null view registers nothing.
        if (targetView != null) {
            this.targetView = targetView;
            this.targetView.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustLayoutHeight());
            layoutParams = targetView.getLayoutParams();
        }
    }

    private void adjustLayoutHeight() {
        int visibleFrameBottom = getVisibleFrameBottom();
        // lastHeight starts at 0, so the first pass always applies. A change such as 1920 to 1100
        // sets the height to 1100 and requests a new layout. Equal values are skipped, which stops
        // the layout that this pass triggers from looping.
        if (visibleFrameBottom != lastHeight) {
            layoutParams.height = visibleFrameBottom;
            targetView.requestLayout();
            lastHeight = visibleFrameBottom;
        }
    }

    /**
     * Returns the bottom of the window's visible display frame.
     *
     * @return the bottom of the visible frame
     */
    private int getVisibleFrameBottom() {
        Rect r = new Rect();
        targetView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
