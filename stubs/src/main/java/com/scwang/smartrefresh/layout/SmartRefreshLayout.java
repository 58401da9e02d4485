/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served): only the members the app calls. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Header above the content, footer below it, each shown while it works. A pull down at the top of
 * the content refreshes, a pull up at its end loads more; both call the listener.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshLoadMoreListener listener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private float downY;
    private final int touchSlop;
    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundForHeader(int backgroundColor) {
            if (header != null && backgroundColor != 0) header.getView().setBackgroundColor(backgroundColor);
            return this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundForFooter(int backgroundColor) {
            if (footer != null && backgroundColor != 0) footer.getView().setBackgroundColor(backgroundColor);
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View[] children = new View[getChildCount()];
        for (int i = 0; i < children.length; i++) children[i] = getChildAt(i);
        for (View child : children) {
            if (child instanceof RefreshHeader) {
                removeView(child);
                setRefreshHeader((RefreshHeader) child);
            } else if (child instanceof RefreshFooter) {
                removeView(child);
                setRefreshFooter((RefreshFooter) child);
            } else if (content == null) {
                content = child;
                content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
        }
    }

    private void place(RefreshInternal part, int index) {
        View view = part.getView();
        view.setVisibility(GONE);
        addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The heights are passed as 0 here, whereas the library passes the measured header or
        // footer height and its extend height.
        part.onInitialized(kernel, 0, 0);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) removeView(this.header.getView());
        this.header = header;
        place(header, 0);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) removeView(this.footer.getView());
        this.footer = footer;
        place(footer, -1);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /**
     * The flag is ignored in this stub; in the library it decides whether the content slides up
     * with the footer while loading.
     */
    @Override
    public RefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        return this;
    }

    /**
     * The flag is ignored in this stub; in the library, enabling it starts a load-more by itself
     * when the content is scrolled to its end.
     */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (header != null) header.onStateChanged(this, old, newState);
        if (footer != null) footer.onStateChanged(this, old, newState);
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) return false;
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            setState(RefreshState.PullDownToRefresh);
            header.onPulling(1f, 0, 0, 0);
            header.onReleased(this, 0, 0);
            header.onStartAnimator(this, 0, 0);
        }
        setState(RefreshState.Refreshing);
        if (listener != null) listener.onRefresh(this);
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || state != RefreshState.None) return false;
        if (footer != null) {
            footer.getView().setVisibility(VISIBLE);
            if (noMoreData) return false;
            footer.onStartAnimator(this, 0, 0);
        }
        setState(RefreshState.Loading);
        if (listener != null) listener.onLoadMore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            if (header != null) {
                // The delay that onFinish returns is dropped and the header is hidden at once,
                // whereas the library waits that long and animates the header closed.
                header.onFinish(this, true);
                header.getView().setVisibility(GONE);
            }
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) {
            if (footer != null) {
                footer.onFinish(this, true);
                if (!noMoreData) footer.getView().setVisibility(GONE);
            }
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
            footer.getView().setVisibility(noMoreData ? VISIBLE : GONE);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    /**
     * Here a drag past the slop starts a refresh or load at once without moving the content,
     * whereas the library lets the header follow the finger and refreshes only on release past its
     * trigger height.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null) {
            float dy = ev.getY() - downY;
            if ((dy > touchSlop && !content.canScrollVertically(-1) && autoRefresh())
                    || (dy < -touchSlop && !content.canScrollVertically(1) && autoLoadMore())) {
                downY = ev.getY();
            }
        }
        return false;
    }
}
