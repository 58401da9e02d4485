/*
 * Hosts a ViewPager that fills the layout and an optional hint view pinned to its bottom edge; the
 * pager's page-selected events move the hint's current position. Autoplay is a single Runnable
 * posted on this view. setAdapter and setPlayDelay cancel any pending run and post it again when
 * delay is positive, and each run posts the next one, so exactly one chain is pending at a time.
 */
package com.renbetec.view.rollviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbetec.R;
import com.renbetec.view.rollviewpager.hintview.HintView;

/**
 * A ViewPager with a page hint at its bottom. With rollviewpager_play_delay (ms) set it moves to
 * the next page after each delay until stopPlay() (also setPlayDelay); setNoScroll(true)
 * keeps the finger from paging.
 */
public class RollPagerView extends RelativeLayout {

    private final ViewPager viewPager;
    private HintView hintView;
    private int delay;
    private boolean noScroll;

    /**
     * Advances one page and wraps at the end: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. It
     * reposts itself even when there is no adapter or only one page, and reads delay anew each
     * time.
     */
    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, delay);
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RollPagerView);
        delay = a.getInt(R.styleable.RollPagerView_rollviewpager_play_delay, 0);
        a.recycle();
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.roll_pager_view_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Returning true while noScroll is set consumes the touch before the pager's own touch
        // handling, so the finger cannot drag pages; autoplay and setCurrentItem still move them.
        viewPager.setOnTouchListener((v, event) -> noScroll);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    public void setHintView(HintView hintView) {
        // The earlier hint is removed first so two hints never stack. A HintView that is not a
        // View is still told the page count but is never added to the layout.
        if (this.hintView instanceof View) {
            removeView((View) this.hintView);
        }
        this.hintView = hintView;
        if (hintView instanceof View) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.roll_pager_hint_margin);
            addView((View) hintView, params);
        }
        if (viewPager.getAdapter() != null && hintView != null) {
            hintView.initView(viewPager.getAdapter().getCount());
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (hintView != null) {
            hintView.initView(adapter.getCount());
        }
        // Cancelling first keeps a second call from starting another chain that would advance
        // pages twice per delay.
        removeCallbacks(rollTask);
        if (delay > 0) {
            postDelayed(rollTask, delay);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void stopPlay() {
        removeCallbacks(rollTask);
    }

    /** Moves to the next page after each delay (ms) from now on. */
    public void setPlayDelay(int delay) {
        this.delay = delay;
        removeCallbacks(rollTask);
        // A delay of 0 or less leaves autoplay off, as stopPlay does.
        if (delay > 0) {
            postDelayed(rollTask, delay);
        }
    }

    /** With true the pages no longer follow the finger. */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
