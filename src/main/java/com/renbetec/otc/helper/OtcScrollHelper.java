/*
 * Scrolls a view fully into sight inside its nearest vertical or horizontal scroll ancestor.
 * scrollToView finds that ancestor by walking up the parents. scrollIntoView then compares the
 * on-screen positions of the two views and smoothly scrolls by the overshoot plus a fixed margin.
 * A view that is already fully inside is left alone.
 */
package com.renbetec.otc.helper;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.renbetec.baselib.util.ScreenUtils;

public class OtcScrollHelper {

    /**
     * 60dp converted to pixels once, when the class loads.
     */
    private static final int SCROLL_MARGIN = ScreenUtils.dpToPx(60.0F);

    public static void scrollToView(View view) {
        if (view != null) {
            View scrollParent = findScrollParent(view);
            if (scrollParent != null) {
                scrollIntoView(scrollParent, view);
            }
        }
    }

    // Walks up the view tree until a (horizontal) scroll view or the content root is reached
    private static View findScrollParent(View view) {
        if (view.getParent() != null && (view.getParent() instanceof ScrollView || view.getParent() instanceof HorizontalScrollView)) {
            return (View) view.getParent();
        } else {
            // The walk stops at android.R.id.content, and returns null when no scroll parent lies
            // below it.
            if (view.getId() != android.R.id.content) {
                return findScrollParent((View) view.getParent());
            }
        }
        return null;
    }


    public static void scrollIntoView(View scrollParent, View view) {
        if (scrollParent != null && view != null) {
            int[] scrollParentLocation = new int[2];
            scrollParent.getLocationOnScreen(scrollParentLocation);
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            if (scrollParent instanceof ScrollView) {
                // Only the axis that matches the container type is checked: y for ScrollView, x
                // for HorizontalScrollView.
                if (viewLocation[1] < scrollParentLocation[1]) {
                    int offset = -Math.abs(viewLocation[1] - scrollParentLocation[1]) - SCROLL_MARGIN;
                    ((ScrollView) scrollParent).smoothScrollBy(0, offset);
                } else if ((viewLocation[1] + view.getHeight()) > (scrollParentLocation[1] + scrollParent.getHeight())) {
                    // For example, take a parent spanning 200 to 1000 on screen. A view from 950
                    // to 1050 overshoots by 50, so the scroll is 50 plus the margin; a view that
                    // starts at 150 scrolls by -50 minus the margin.
                    int offset = Math.abs((viewLocation[1] + view.getHeight()) - (scrollParentLocation[1] + scrollParent.getHeight())) + SCROLL_MARGIN;
                    ((ScrollView) scrollParent).smoothScrollBy(0, offset);
                }
            } else if (scrollParent instanceof HorizontalScrollView) {
                if (viewLocation[0] < scrollParentLocation[0]) {
                    int offset = -Math.abs(viewLocation[0] - scrollParentLocation[0]) - SCROLL_MARGIN;
                    ((HorizontalScrollView) scrollParent).smoothScrollBy(offset, 0);
                } else if ((viewLocation[0] + view.getWidth()) > (scrollParentLocation[0] + scrollParent.getWidth())) {
                    int offset = Math.abs((viewLocation[0] + view.getWidth()) - (scrollParentLocation[0] + scrollParent.getWidth())) + SCROLL_MARGIN;
                    ((HorizontalScrollView) scrollParent).smoothScrollBy(offset, 0);
                }
            }
        }
    }
}
