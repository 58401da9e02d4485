/*
 * Shows a list of notices in one bar and, once auto-scroll is started, rotates to the next title
 * every five seconds by sliding two stacked TextViews past each other. setDatas sets the first
 * title only on its first call; later calls just replace the list that scrollToNext and onClick
 * read through currentIndex. NoticeHandler posts message 1 to itself with a 5000 ms delay and
 * calls scrollToNext on each delivery, holding the layout only weakly. Detaching stops the loop
 * and records whether it was running, so the next attach can restart it. A tap on the bar reports
 * the notice at currentIndex to the registered listener.
 */
package com.renbetec.index.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.entity.BaseTopNotice;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopScrollLayout extends FrameLayout implements View.OnClickListener {

    /**
     * The two views take turns: the visible one rests at translation 0 while the other has been
     * slid out by itemHeight, and showFirst says which is visible.
     */
    private TextView primaryTextView;

    private TextView secondaryTextView;

    private NoticeHandler scrollHandler;

    private NoticeClickListener clickListener;

    private List<BaseTopNotice> notices;

    /**
     * Index in notices of the title now shown; getNotice bounds-checks it because setDatas may
     * swap in a shorter list.
     */
    private int currentIndex;

    /**
     * True while primaryTextView is the visible view; it is flipped after each started animation.
     */
    private boolean showFirst = true;

    /**
     * Slide distance in pixels, taken from the top bar height, so each title moves exactly one bar
     * height.
     */
    private int itemHeight;

    /**
     * Set by the first setDatas so later list updates keep the current index and title instead of
     * restarting from zero.
     */
    private boolean started;

    /**
     * Records at detach time whether a scroll was pending; the next attach consumes it.
     */
    private boolean resumeOnAttach;

    private Interpolator interpolator = new DecelerateInterpolator();

    public TopScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public TopScrollLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The handler is created here, so any method called after construction finds scrollHandler
     * set.
     */
    private void init(Context context) {
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
        scrollHandler = new NoticeHandler(this);
        inflateViews(context);

        // The whole layout is the click target, so a tap anywhere on the bar reaches onClick.
        setOnClickListener(this);
    }

    private void inflateViews(Context context) {
        inflate(context, R.layout.layout_top_scroll_view, this);

        primaryTextView = (TextView) findViewById(R.id.index_notice_tv);
        secondaryTextView = (TextView) findViewById(R.id.index_notice_tv2);
    }

    public void setDatas(List<BaseTopNotice> notices) {
        this.notices = notices;
        if (!started) {
            started = true;
            currentIndex = 0;
            showFirst = true;

            BaseTopNotice firstNotice = getNotice(currentIndex);
            if (firstNotice != null && primaryTextView != null) {
                primaryTextView.setText(firstNotice.getTitle());
            }
            // Clears the hidden view so it holds no old title before the first slide brings it in.
            secondaryTextView.setText("");
        }
    }

    public void setCallback(NoticeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Restarts the five-second countdown; removing pending message 1 first keeps repeated calls
     * from queuing several timers.
     */
    public void startAutoScroll() {
        if (this.scrollHandler != null) {
            scrollHandler.removeMessages(1);
            scrollHandler.sendEmptyMessageDelayed(1, 5000L);
        }
    }

    public void stopAutoScroll() {
        if (scrollHandler != null) {
            // Passing null removes every pending message and callback of this handler, which ends
            // the rotation loop.
            this.scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must be read before stopAutoScroll empties the queue, since a pending message 1 is the
        // only sign that rotation was running.
        resumeOnAttach = scrollHandler != null && scrollHandler.hasMessages(1);
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * Needs at least two notices. Example with three notices and currentIndex 2: nextIndex is 3,
     * which wraps to 0.
     */
    private void scrollToNext() {
        if (notices == null || notices.size() <= 1) {
            return;
        }

        int nextIndex = currentIndex + 1;
        // wrap around, also when the list got shorter than the current position
        if (nextIndex >= notices.size()) {
            nextIndex = 0;
        }

        BaseTopNotice nextNotice = getNotice(nextIndex);
        String noticeTitle = nextNotice == null ? null : nextNotice.getTitle();
        // A missing or empty title skips this tick and leaves currentIndex and showFirst
        // unchanged, so the next tick tries the same index again.
        if (!TextUtils.isEmpty(noticeTitle) && primaryTextView != null && secondaryTextView != null) {
            currentIndex = nextIndex;
            AnimatorSet animatorSet = new AnimatorSet();
            // With primary visible, the new title goes into the secondary view, which rises from
            // itemHeight to 0 while primary moves to -itemHeight; the else branch swaps the roles.
            if (showFirst) {
                secondaryTextView.setText(noticeTitle);
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(primaryTextView, View.TRANSLATION_Y, 0, -itemHeight),
                    ObjectAnimator.ofFloat(secondaryTextView, View.TRANSLATION_Y, itemHeight, 0));
            } else {
                primaryTextView.setText(noticeTitle);
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(primaryTextView, View.TRANSLATION_Y, itemHeight, 0),
                    ObjectAnimator.ofFloat(secondaryTextView, View.TRANSLATION_Y, 0, -itemHeight));
            }
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(interpolator);
            animatorSet.start();

            showFirst = !showFirst;
        }
    }

    private BaseTopNotice getNotice(int index) {
        if (notices == null || notices.isEmpty()) {
            return null;
        }
        // An index past the end gives null instead of throwing, because the list can shrink under
        // currentIndex.
        return index >= notices.size() ? null : notices.get(index);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Reports the notice currently shown; a null result, such as an empty list, sends no
            // callback.
            BaseTopNotice currentNotice = getNotice(currentIndex);
            if (currentNotice != null) {
                clickListener.onNoticeClick(currentNotice);
            }
        }
    }

    /**
     * Bound to the looper of the thread that built the layout. It reaches the layout through a
     * WeakReference, so once the layout is collected nothing reschedules and the loop ends.
     */
    private static class NoticeHandler extends Handler {

        private WeakReference<TopScrollLayout> layoutRef;

        private NoticeHandler(TopScrollLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (layoutRef != null) {
                        TopScrollLayout scrollLayout = layoutRef.get();
                        if (scrollLayout != null) {
                            scrollLayout.scrollToNext();
                            // Reschedules only while the layout is alive; stopAutoScroll or a
                            // detach also ends the loop.
                            removeMessages(1);
                            sendEmptyMessageDelayed(1, 5000L);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Callers receive the notice that was visible when the bar was tapped.
     */
    public interface NoticeClickListener {
        void onNoticeClick(BaseTopNotice notice);
    }

}
