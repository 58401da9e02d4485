/*
 * Animates its single child between full height and a collapsed height equal to the child's
 * natural height times fraction. While measureEnabled is true, onMeasure clamps the height
 * whenever collapsed is set; this covers setDefaultCollapse and changes made before the view is
 * attached. Once the view is attached, setCollapsed or toggle turns that clamp off and runs a 200
 * ms height animation that writes each value into the layout params. Each update is also passed to
 * an optional caller listener, and detaching cancels any running animation.
 */
package com.renbetec.otc.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 自定义的折叠布局组件
 * 仅能包含一个子 View
 */
public class CollapsingLayout extends FrameLayout {
    private boolean collapsed = false;
    /**
     * Multiplier for the collapsed height. It starts at 0, which collapses the view to zero height
     * unless set first.
     */
    private float fraction;
    /**
     * When true, onMeasure derives the collapsed height from fraction; when false, the height
     * written by the animator stands.
     */
    private boolean measureEnabled = true;
    private AnimatorSet animatorSet;
    private boolean attached;
    /**
     * Each frame writes the animated height straight into the layout params and asks for a new
     * layout.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
        int value = (int) animation.getAnimatedValue();
        getLayoutParams().height = value;
        requestLayout();
    };

    public boolean isCollapsed() {
        return collapsed;
    }

    public CollapsingLayout(Context context) {
        super(context);
        initView();
    }

    public CollapsingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CollapsingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public float getFraction() {
        return fraction;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }

    private void initView() {

    }

    public void toggle(ValueAnimator.AnimatorUpdateListener listener) {
        setCollapsed(!collapsed, listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View child = getChildAt(0);
        if (child == null) {
            return;
        }

        if (isCollapsed() && measureEnabled) {
            // For example, a child measured at 300 px with fraction 0.4 gives this view a height
            // of 120 px.
            setMeasuredDimension(child.getMeasuredWidth(), (int) (child.getMeasuredHeight() * fraction));
        }
    }

    public void setCollapsed(boolean collapsed, ValueAnimator.AnimatorUpdateListener listener) {
        // An unchanged state is a no-op: no animation runs and the listener is never called.
        if (this.collapsed == collapsed) {
            return;
        }

        this.collapsed = collapsed;

        // 尚未添加到 window 的状态下，直接刷新视图
        if (!attached) {
            // Nothing animates here; the next measure applies the new state through onMeasure, as
            // long as measureEnabled is still true.
            requestLayout();
            return;
        }

        // Turned off so the fraction clamp in onMeasure cannot override the animated height. It
        // stays off until setDefaultCollapse turns it on again.
        measureEnabled = false;

        // Cancelling first stops two animators from writing the height at once, and the new one
        // starts from whatever height the old one reached.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }

        // 只能有一个 child

        if (getChildCount() != 1) {
            // With zero or several children the flag has already flipped, but no height change is
            // animated.
            return;
        }

        View child = getChildAt(0);
        // The child's current width with an unspecified height gives its full natural height
        // whatever the current clipped size, and that height is the expand target.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthMeasureSpec, heightMeasureSpec);
        int childCurHeight = child.getMeasuredHeight();

        animatorSet = new AnimatorSet();
        int originHeight = getHeight();
        int collapsedHeight = (int) (childCurHeight * fraction);
        // Collapsing a 300 px child at fraction 0.4 animates from 300 to 120. Expanding starts at
        // no less than 120, so it runs from 120 to 300 even if the view is currently shorter.
        originHeight = Math.max(originHeight, collapsedHeight);

        if (!collapsed) {
            ValueAnimator expandedAnimator = ValueAnimator.ofInt(originHeight, childCurHeight);
            expandedAnimator.addUpdateListener(updateListener);
            if (listener != null) {
                expandedAnimator.addUpdateListener(listener);
            }

            animatorSet.play(expandedAnimator);
        } else {
            ValueAnimator collapseAnimator = ValueAnimator.ofInt(originHeight, collapsedHeight);
            collapseAnimator.addUpdateListener(updateListener);
            if (listener != null) {
                collapseAnimator.addUpdateListener(listener);
            }

            animatorSet.play(collapseAnimator);
        }

        animatorSet.setDuration(200);
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first, so a setCollapsed call made while detached only updates state and layout.
        attached = false;
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    /**
     * Sets the state without animating or requesting a layout, and turns the fraction clamp back
     * on; the change shows at the next measure.
     */
    public void setDefaultCollapse(boolean collapsed) {
        this.collapsed = collapsed;
        measureEnabled = true;
    }
}
