/*
 * Hosts a Renderer that the layout names. The constructor reads the renderClass string from the
 * styled attributes and looks it up in RenderRegistry. It creates that class through its
 * no-argument constructor and calls attach with this view. After that, measure, layout, draw and
 * touch are forwarded to that single renderer, and attaching to and detaching from the window
 * become onResume and onPause.
 */
package com.renbetec.kline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renbetec.kline.KlineResources;
import com.renbetec.kline.render.RenderRegistry;
import com.renbetec.kline.render.Renderer;

/**
 * A view whose drawing, layout and touch handling are done by a Renderer, named in the layout
 * by the renderClass attribute (a name registered in RenderRegistry, e.g. "CandleStickRender").
 */
public class RenderView extends View {

    private Renderer render;

    public RenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, KlineResources.CandleStickRenderStyleable.RenderView, defStyleAttr, 0);
        String name = a.getString(KlineResources.CandleStickRenderStyleable.RenderView_renderClass);
        // The TypedArray is recycled right after the one string is read and must not be touched
        // again.
        a.recycle();
        Class renderClass = RenderRegistry.getRenderClass(name);
        // A missing or unregistered name fails while the view is inflated, not at the first draw.
        if (renderClass == null) {
            throw new IllegalArgumentException("No renderer registered as " + name);
        }
        try {
            // newInstance needs an accessible no-argument constructor, and a reflection failure is
            // rethrown unchecked with its cause kept.
            render = (Renderer) renderClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        render.attach(this, context, attrs, defStyleAttr);
    }

    public Renderer getRender() {
        return render;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure records the default measured size first, so the renderer's measure
        // always runs after it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        render.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        render.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        render.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return render.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        render.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // onPause runs before super detaches, so the renderer is paused while the view is still
        // attached.
        render.onPause();
        super.onDetachedFromWindow();
    }
}
