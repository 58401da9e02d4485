/*
 * Swaps the button's label for a spinning arc. startRotate stores the label, blanks it, blocks
 * clicks and starts an endless 0-360 animator whose value becomes the arc's start angle.
 * animFinish stops the animator and restores the label. The animator being non-null is the single
 * flag the other methods check.
 */
package com.renbetec.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * Submit button that, while a request runs (startRotate), hides its text, ignores taps and draws
 * a turning arc; animFinish brings the text back.
 */
public class ProgressButton extends AppCompatButton {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private ValueAnimator rotation;
    private CharSequence savedText;
    private float angle;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, converted with the screen density.
        arcPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public boolean isRotating() {
        return rotation != null;
    }

    public void startRotate() {
        // A repeated start is ignored. Without this check the blank label would be stored in
        // savedText and the real label lost.
        if (rotation != null) {
            return;
        }
        savedText = getText();
        setText("");
        setClickable(false);
        rotation = ValueAnimator.ofFloat(0, 360);
        // One full turn takes 800 ms at a constant speed, because of the linear interpolator.
        rotation.setDuration(800);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        rotation.start();
    }

    public void animFinish() {
        if (rotation == null) {
            return;
        }
        rotation.cancel();
        // Nulling the animator is what stops onDraw from drawing the arc and makes isRotating
        // return false.
        rotation = null;
        setText(savedText);
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotation != null) {
            rotation.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The button background is drawn first, and the arc goes on top of it in the current text
        // colour.
        super.onDraw(canvas);
        if (rotation != null) {
            // The arc sits in a centred square of half the height. For a 200x48 button the square
            // spans (88, 12) to (112, 36), and 270 of its 360 degrees are stroked.
            float radius = getHeight() / 4f;
            arcRect.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
            arcPaint.setColor(getCurrentTextColor());
            canvas.drawArc(arcRect, angle, 270, false, arcPaint);
        }
    }
}
