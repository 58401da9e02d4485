/*
 * Lays out every item of a BaseAdapter side by side in a horizontally scrolling LinearLayout, and
 * rebuilds all item views whenever the adapter reports a change. setAdapter moves the data
 * observer to the new adapter, creates the container on first use and fills it. The attach and
 * detach callbacks register and unregister that observer, with observerRegistered guarding against
 * doing either twice. On reattach the views are rebuilt, because changes made while detached were
 * not observed.
 */
package com.renbetec.invite.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class AdapterHorizontalScrollView extends HorizontalScrollView{
    private BaseAdapter adapter;
    private LinearLayout container;
    /**
     * True only while the observer is registered with the current adapter, so register and
     * unregister each happen once per attach cycle.
     */
    private boolean observerRegistered;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            // Invalidation only requests a redraw; the child views are not rebuilt here.
            postInvalidate();
        }
    };

    public AdapterHorizontalScrollView(Context context) {
        super(context);
    }

    public AdapterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops every child and asks the adapter for a fresh view per position with a null
     * convertView, so no view is reused; both container and adapter must already be set.
     */
    private void refreshViews() {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, this));
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null && observerRegistered) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(observer);
        observerRegistered = true;
        // A HorizontalScrollView holds a single child, so the container is created once and reused
        // by every later adapter.
        if (container == null) {
            container = new LinearLayout(getContext());
            addView(container);
        }
        refreshViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null && !observerRegistered) {
            adapter.registerDataSetObserver(observer);
            observerRegistered = true;
            refreshViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop listening while detached; the observer is registered again on reattach.
        if (adapter != null && observerRegistered) {
            adapter.unregisterDataSetObserver(observer);
            observerRegistered = false;
        }
        super.onDetachedFromWindow();
    }
}
