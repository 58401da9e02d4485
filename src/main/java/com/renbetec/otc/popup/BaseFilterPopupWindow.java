/*
 * Base for filter popups that inflate a layout chosen by the subclass and size themselves to it.
 * initPopup measures the inflated view at exactly the screen width with an unbounded height and
 * uses the measured size as the popup size. It also registers show and dismiss callbacks that fade
 * animatedView in or out when it is set. The constructor calls initPopup, so a subclass override
 * runs before that subclass's own field initializers, and any subclass field with an initial value
 * is assigned only after initPopup returns.
 */
package com.renbetec.otc.popup;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.LayoutInflater;
import android.view.View;

import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.view.BasePopupWindow;

public abstract class BaseFilterPopupWindow extends BasePopupWindow {
    View contentView;
    private View animatedView;
    private View anchorView;

    BaseFilterPopupWindow(Context context, View anchor) {
        super(context);
        this.anchorView = anchor;
        initPopup(context);
    }

    void initPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(getLayoutId(), null);
        // Exact screen width with an unspecified height makes the measured height the content's
        // natural height at full width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        setHeight(contentView.getMeasuredHeight());
        setWidth(contentView.getMeasuredWidth());
        setOutsideTouchable(true);
        setTouchable(true);
        setContentView(contentView);
        setPopupWindowListener(new PopupWindowListener() {
            @Override
            public void popupWindowShow() {
                // Starts fully transparent but visible, then animates alpha up to 1; the animation
                // listeners here do nothing.
                if (animatedView != null) {
                    ViewCompat.setAlpha(animatedView, 0);
                    ViewUtils.setVisibleOrGone(animatedView, true);
                    ViewCompat.animate(animatedView)
                            .alpha(1)
                            .setListener(new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                }

                                @Override
                                public void onAnimationCancel(View view) {
                                }
                            })
                            .start();
                }
            }

            @Override
            public void popupWindowDismiss() {
                // Fades from 1 to 0 and hides the view only in onAnimationEnd, so it stays laid
                // out until the fade finishes.
                if (animatedView != null) {
                    ViewCompat.setAlpha(animatedView, 1);
                    ViewCompat.animate(animatedView)
                            .alpha(0)
                            .setListener(new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    ViewUtils.setVisibleOrGone(animatedView, false);
                                }

                                @Override
                                public void onAnimationCancel(View view) {
                                }
                            })
                            .start();
                }
            }
        });
    }

    /**
     * Layout resource inflated as the popup content; called from initPopup during construction.
     */
    abstract int getLayoutId();
}
