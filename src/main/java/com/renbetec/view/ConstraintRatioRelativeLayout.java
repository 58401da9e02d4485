/*
 * Measures a RelativeLayout from one side taken from the parent's spec, with the other side
 * derived by a ratio. crlType picks which side is fixed and crlRatio scales it. Both results are
 * then passed to RelativeLayout as EXACTLY specs, so children are laid out inside that box.
 */
package com.renbetec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbetec.R;

/**
 * @Description : 通过比例计算layout的宽高
 */
public class ConstraintRatioRelativeLayout extends RelativeLayout {

    /**
     * The multiplier from the fixed side to the derived side; it defaults to 1, which gives a
     * square.
     */
    private float mRatio;
    /**
     * Any non-zero value fixes the height and derives the width instead.
     */
    private int mConstraintType;//当为0时，宽度固定

    public ConstraintRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public ConstraintRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAtts(getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintRatioRelativeLayout));
    }

    private void initAtts(TypedArray ta) {
        if (ta != null) {
            mConstraintType = ta.getInt(R.styleable.ConstraintRatioRelativeLayout_crlType, 0);
            mRatio = ta.getFloat(R.styleable.ConstraintRatioRelativeLayout_crlRatio, 1);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // In the layout editor the normal measurement is used, with no ratio applied.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width;
        int height;
        if (mConstraintType == 0) {
            // getSize ignores the spec mode, so an AT_MOST or UNSPECIFIED size is treated as the
            // exact width.
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 301 px with a ratio of 0.75 gives 225.75, which the cast
            // truncates to 225.
            height = (int) (width * mRatio);
        } else {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            width = (int) (height * mRatio);
        }

        int widthSpecNew = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpecNew = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        super.onMeasure(widthSpecNew, heightSpecNew);
    }

}
