/*
 * Default no-op implementation of the Renderer callbacks, plus helpers that forward to the host
 * View stored by attach. Each view helper silently does nothing until attach has stored a view.
 * getString returns null until resources is set, either by attach or directly by a subclass.
 */
package com.renbetec.kline.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class BaseRender implements Renderer {

    protected Resources resources;
    private View view;
    // 状态
    int state = 0;

    @Override
    public void attach(View view, Context context, AttributeSet attrs,
                       int defStyleAttr) {
        this.view = view;
        resources = view.getResources();
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {

    }

    /**
     * Reports every event as handled by default; subclasses override to decline or process events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void reset() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * 绘图方法
     */
    public void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    public void postInvalidateView() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * Asks the view's parent to stop (true) or resume (false) intercepting touch events, and
     * requires the attached view to already have a parent.
     */
    public void requestDisallowIntercept(boolean disallowInteract) {
        if (view != null) {
            view.getParent().requestDisallowInterceptTouchEvent(disallowInteract);
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        if (view != null) {
            view.setKeepScreenOn(keepScreenOn);
        }
    }

    public void postOnView(Runnable runnable) {
        if (view != null) {
            view.post(runnable);
        }
    }

    /**
     * Returns null instead of throwing when resources has not been assigned yet.
     */
    public String getString(@StringRes int stringId) {
        String str = null;
        if (resources != null) {
            str = resources.getString(stringId);
        }

        return str;
    }

}
