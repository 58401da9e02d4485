/*
 * Contract a chart renderer implements so a host View can pass it construction arguments, measure
 * and layout passes, bounds, drawing, touch input, reset, and pause/resume callbacks.
 */
package com.renbetec.kline.render;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public interface Renderer {
    /**
     * 初始化
     */
    void attach(View view, Context context, AttributeSet attrs,
                int defStyleAttr);

    /**
     * layout 改变 左，顶部，右，底部
     */
    void onLayout(boolean changed, int left, int top, int right, int bottom);

    /**
     * 测量布局
     */
    void measure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * view 布局的矩形
     */
    void setBounds(int left, int top, int right, int bottom);

    /**
     * 绘制
     */
    void draw(Canvas canvas);

    /**
     * 重置
     */
    void reset();

    /**
     * view 的事件监听
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * Lifecycle hooks with no arguments; BaseRender supplies empty defaults for both.
     */
    void onPause();

    void onResume();
}
