/*
 * Draws one small dot per page in a centred horizontal row and marks the current page by switching
 * that dot to the focus drawable and animating it to 1.3 times its size. initView rebuilds the row
 * for a page count and resets the mark to page 0. setCurrent moves the mark and then informs the
 * optional Callback.
 */
package com.renbetec.view.rollviewpager.hintview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbetec.R;

/**
 * a row of dots, the current page's dot in the focus resource, the others in the normal one
 */
public class AnimHintView extends LinearLayout implements HintView {

    /**
     * Called after every setCurrent, including repeats of the same position.
     */
    public interface Callback {
        void onPageChange(int position);
    }

    private int focusResId = R.drawable.rollviewpager_dot_focus;
    private int normalResId = R.drawable.rollviewpager_dot_normal;
    private boolean notShowHintWhenJustOne;
    private Callback callback;
    private ImageView[] dots = new ImageView[0];
    private int current;

    public AnimHintView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * A new drawable shows from the next initView or setCurrent; dots already drawn keep their
     * images until then.
     */
    public void setFocusResId(int focusResId) {
        this.focusResId = focusResId;
    }

    public void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }

    public void setNotShowHintWhenJustOne(boolean notShowHintWhenJustOne) {
        this.notShowHintWhenJustOne = notShowHintWhenJustOne;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void initView(int length) {
        removeAllViews();
        dots = new ImageView[length];
        // With one page and notShowHintWhenJustOne set, the array keeps a single null slot and no
        // view is added; showCurrent skips null slots, so later setCurrent calls draw nothing.
        if (length == 1 && notShowHintWhenJustOne) {
            return;
        }
        // Dot size is 6 dp in pixels, 12 px at density 2. Each dot gets half that as side margins,
        // so neighbouring dots sit a full dot size apart.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (int i = 0; i < length; i++) {
            dots[i] = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dots[i], params);
        }
        current = 0;
        showCurrent();
    }

    @Override
    public void setCurrent(int current) {
        this.current = current;
        showCurrent();
        if (callback != null) {
            callback.onPageChange(current);
        }
    }

    private void showCurrent() {
        for (int i = 0; i < dots.length; i++) {
            if (dots[i] != null) {
                dots[i].setImageResource(i == current ? focusResId : normalResId);
                // The other dots animate back to normal size, so a mark moving away shrinks
                // smoothly.
                dots[i].animate().scaleX(i == current ? 1.3f : 1f).scaleY(i == current ? 1.3f : 1f);
            }
        }
    }
}
