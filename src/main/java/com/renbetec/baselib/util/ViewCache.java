package com.renbetec.baselib.util;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A lightweight helper designed to find subviews while avoiding excessive casts
 * and repetive lookups.
 *
 *
 * {@link #findView(int)} is just like {@link View#findViewById(int)} except it
 * implicitely casts as appropriate and caches the views it has found. In the
 * event the lookup fails, it returns null.
 *
 *
 */
public class ViewCache {

    /**
     * An abstraction of {@link View#findViewById(int)},
     * {@link Window#findViewById(int)}, etc.
     */
    private interface ViewLookup {
        public View findViewById(int id);
    }

    private static class ViewParentLookup implements ViewLookup {
        private final View view;

        ViewParentLookup(View view) {
            this.view = view;
        }

        @Override
        public View findViewById(int id) {
            return view.findViewById(id);
        }
    }

    private static class WindowLookup implements ViewLookup {
        private final Window window;

        WindowLookup(Window window) {
            this.window = window;
        }

        @Override
        public View findViewById(int id) {
            return window.findViewById(id);
        }
    }

    private final ViewLookup lookup;

    /**
     * Only hits are cached, so a missing id is looked up again on each call. Weak references let
     * cached views be collected.
     */
    private SparseArray<WeakReference<View>> views;

    public ViewCache(View view) {
        lookup = new ViewParentLookup(view);
        init();
    }

    public ViewCache(Window window) {
        lookup = new WindowLookup(window);
        init();
    }

    public ViewCache(Activity activity) {
        this(activity.getWindow());
    }

    private void init() {
        views = new SparseArray<>();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        View result = null;
        // Once an id is cached, it is never looked up again. If its reference has been cleared,
        // this returns null without a new search.
        if (views.get(id) != null) {
            result = views.get(id).get();
        } else {
            result = lookup.findViewById(id);
            if (result != null) {
                views.put(id, new WeakReference<>(result));
            }
        }
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (V) result;
    }

    public ImageView findImageView(int viewID) {
        return (ImageView) findView(viewID);
    }

    public TextView findTextView(int viewID) {
        return (TextView) findView(viewID);
    }

    public EditText findEditText(int viewID) {
        return (EditText) findView(viewID);
    }

}
