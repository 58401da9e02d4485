/*
 * Draws a list of strings as a vertical wheel and turns drags and flings into one pixel offset,
 * totalScrollY, from which both the drawn rows and getSelectedIndex are computed. Drags change the
 * offset on the main thread. A fling runs InertiaTimerTask on a single-thread executor, and
 * getHandler exposes the main-looper handler that redraws and snaps.
 */
package com.renbetec.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renbetec.view.wheelview.timer.InertiaTimerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Picker wheel: the items stand in rows, the middle row is the selection. A drag moves the rows,
 * a fling runs InertiaTimerTask every 5 ms, whose message 1000 redraws and 2000 (stopped) snaps
 * the nearest row into the middle.
 */
public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    private List<String> items = new ArrayList<>();
    private int totalScrollY;
    private int initPosition;
    private boolean loop;
    /**
     * Not final, because onAttachedToWindow replaces it once detaching has shut it down.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 2000) {
            // Snaps to the nearest row: with rows of 64 px, an offset of 100 is 1.5625 rows, which
            // rounds to 2 and becomes 128.
            setTotalScrollY(Math.round(totalScrollY / getItemHeight()) * (int) getItemHeight());
        }
        invalidate();
        return true;
    });
    private final GestureDetector gestureDetector;
    private ScheduledFuture<?> future;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelFuture();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the previous y minus the current y, so a finger moving up adds to the
                // offset and brings later items to the middle.
                setTotalScrollY(totalScrollY + (int) dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The stored future keeps onTouchEvent from snapping on this same ACTION_UP while
                // the inertia runs.
                future = executor.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, vy), 0, 5, TimeUnit.MILLISECONDS);
                return true;
            }
        });
    }

    public void setItems(List<String> items, int initPosition) {
        this.items = items;
        this.initPosition = initPosition;
        totalScrollY = 0;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public int getSelectedIndex() {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        // Example: with 4 items, initPosition 3 and an offset of 128 at 64 px rows, the index is
        // 5; loop wraps it to 1, and otherwise it clamps to 3.
        return loop ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public void cancelFuture() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public boolean isLoop() {
        return loop;
    }

    public float getItemHeight() {
        // Text of 16 dp at density 2 is 32 px, so rows are 64 px and the view is 320 px tall.
        return paint.getTextSize() * 2;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see the event first: a fling is recognised on ACTION_UP and sets
        // future before this check.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && future == null) {
            handler.sendEmptyMessage(2000);
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A shut-down executor rejects new tasks, so a reattached view needs a fresh one.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        executor.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (getItemHeight() * VISIBLE_ROWS));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // Starts one row above the top visible row and draws eight rows in all, so rows partly
        // scrolled in at either edge still show; initPosition 3, offset 100 and 64 px rows give
        // first row 1.
        int first = initPosition + (int) Math.floor(totalScrollY / itemHeight) - VISIBLE_ROWS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ROWS + 2; i++) {
            int index = loop ? (i % count + count) % count : i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + (i - initPosition) * itemHeight - totalScrollY;
            // Opaque only within half a row of the centre: in that example row 5 sits 28 px below
            // it (under 32) and row 4 sits 36 px above, so row 4 stays faded.
            paint.setAlpha(Math.abs(y - centerY) < itemHeight / 2 ? 255 : 110);
            // Ascent is negative, so this shift puts the text's vertical middle on y.
            canvas.drawText(items.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
