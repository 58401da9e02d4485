/*
 * Paints a filled circle behind the TextView's text. The setters store colours and invalidate the
 * view, and onDraw chooses a solid fill or a diagonal gradient before letting the text draw on
 * top.
 */
package com.renbetec.otc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A round avatar: the user's initial on a background colour, or on a gradient from the start to
 * the end colour when the background colour is 0 or transparent.
 */
public class AvatarImageView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A value of 0, which is also transparent, selects the gradient path.
     */
    private int bgColor;
    private int startColor;
    private int endColor;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient runs from top-left to bottom-right and is clamped at its ends. It is
        // rebuilt on every draw so it follows the current size and colours. If the start and end
        // colours are left at 0, the fill is fully transparent.
        if (bgColor != 0) {
            paint.setShader(null);
            paint.setColor(bgColor);
        } else {
            paint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        }
        // The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
        // at (50, 30). super.onDraw runs last so the text is drawn over the circle.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
