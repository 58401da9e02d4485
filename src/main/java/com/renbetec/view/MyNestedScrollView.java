/*
 * Wraps NestedScrollView to pass each scroll position change, with itself as the view, to at most
 * one listener.
 */
package com.renbetec.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/** NestedScrollView that reports every scroll position change to one listener. */
public class MyNestedScrollView extends NestedScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Only one listener is held: each set replaces the one before, and setting null stops the
     * reports.
     */
    private OnScrollChangedListener listener;

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The scroll view's own handling runs first, then the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
