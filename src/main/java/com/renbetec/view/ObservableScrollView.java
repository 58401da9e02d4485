/*
 * Subclass of ScrollView that passes every onScrollChanged to a single listener, if one is set.
 */
package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** ScrollView that reports every scroll position change to one listener. */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollViewScrollChanged {
        void onScrollViewChangedListener(int l, int t, int oldl, int oldt);
    }

    private OnScrollViewScrollChanged listener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnScrollViewScrollChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView's own handling runs first. The listener then gets the new left and top
        // scroll offsets together with the old ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollViewChangedListener(l, t, oldl, oldt);
        }
    }
}
