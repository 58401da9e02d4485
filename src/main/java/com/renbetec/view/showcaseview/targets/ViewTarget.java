/*
 * Wraps a view and reports its bounds in screen coordinates, recomputed on each call as a fresh
 * Rect that callers may shift.
 */
package com.renbetec.view.showcaseview.targets;

import android.graphics.Rect;
import android.view.View;

/** The view a showcase points at; its bounds on screen. */
public class ViewTarget {

    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public Rect getBounds() {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
