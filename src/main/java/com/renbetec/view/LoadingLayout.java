package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renbetec.R;

/**
 * Wraps a screen's content and shows exactly one of four states over it: loading, content, empty
 * or error. The error view's retry button (or the whole error view) calls the retry listener.
 * The state views are inflated lazily; setXxxView replaces them.
 */
public class LoadingLayout extends FrameLayout {

    private View loadingView;
    private View emptyView;
    private View errorView;
    private OnClickListener retryListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        if (loadingView == null) {
            setLoadingView(inflate(R.layout.common_loading_layout_loading));
        }
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        if (emptyView == null) {
            setEmptyView(inflate(R.layout.common_loading_layout_empty));
        }
        show(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            setErrorView(inflate(R.layout.common_loading_layout_error));
        }
        show(errorView);
    }

    public void setLoadingView(View view) {
        loadingView = replace(loadingView, view);
    }

    public void setEmptyView(View view) {
        emptyView = replace(emptyView, view);
    }

    public void setErrorView(View view) {
        errorView = replace(errorView, view);
        View retry = view.findViewById(R.id.loading_layout_retry);
        (retry != null ? retry : view).setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
        });
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }

    private View inflate(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, this, false);
    }

    private View replace(View old, View view) {
        boolean shown = old != null && old.getVisibility() == VISIBLE;
        if (old != null) {
            removeView(old);
        }
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        view.setVisibility(shown ? VISIBLE : GONE);
        return view;
    }

    /** Shows the given state view, or the content children when state is null. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == emptyView || child == errorView;
            child.setVisibility(state == null ? (isState ? GONE : VISIBLE) : (child == state ? VISIBLE : GONE));
        }
    }
}
