/*
 * Implements a pull-to-refresh header for SmartRefreshLayout that shows a looping Lottie animation
 * centred in the view. While the user drags and while the header springs back, the animation is
 * scaled and faded in step with the pull. onStateChanged pauses it at rest and plays it when a
 * pull-down starts. The finish duration, spinner style and primary color come from styled
 * attributes, and the color is handed to the layout's kernel as the header background.
 */
package com.renbetec.page;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.renbetec.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.Date;
import java.util.List;

/**
 * 经典风格刷新头
 */
public class SmartRefreshHeader extends RelativeLayout implements RefreshHeader {

    protected int backgroundColor;
    protected Integer primaryColor;

    protected RefreshKernel kernel;
    /**
     * Scale is the default when no srlClassicsSpinnerStyle attribute is set.
     */
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Scale;
    protected int finishDuration = 500;//刷新动画结束后 停留时间
    protected boolean enableLastTime = true;
    private LottieAnimationView animationView;

    protected float dragRate = 2.5f;

    public SmartRefreshHeader(Context context) {
        super(context);
        initView(context, null);
    }

    public SmartRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SmartRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        DensityUtil converter = new DensityUtil();

        animationView = new LottieAnimationView(getContext());
        animationView.setRepeatCount(-1); // 无限循环
        animationView.setAnimation(R.raw.refresh_header);
        // The animation is fixed at 30 by 45 dp, converted to pixels, and centred, so the header's
        // own size does not stretch it.
        LayoutParams layoutParams = new LayoutParams(converter.dip2px(30), converter.dip2px(45));
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(animationView, layoutParams);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsHeader);
        finishDuration = ta.getInt(R.styleable.ClassicsHeader_srlFinishDuration, finishDuration);
        enableLastTime = ta.getBoolean(R.styleable.ClassicsHeader_srlEnableLastTime, enableLastTime);
        // The attribute is an index into SpinnerStyle.values(), so it must be a valid ordinal.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.ClassicsHeader_srlClassicsSpinnerStyle, spinnerStyle.ordinal())];
        if (ta.hasValue(R.styleable.ClassicsHeader_srlPrimaryColor)) {
            setPrimaryColor(ta.getColor(R.styleable.ClassicsHeader_srlPrimaryColor, 0));
        }
        ta.recycle();


        // A last-update time is set only when the context is a FragmentActivity holding at least
        // one fragment. Any throwable is printed rather than thrown, so building the header goes
        // on.
        try {
            if (context instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                //获取全部已创建的fragment
                if (fragmentManager != null) {
                    List<Fragment> fragmentList = fragmentManager.getFragments();
                    if (fragmentList != null) {
                        if (fragmentList.size() > 0) {
                            setLastUpdateTime(new Date());
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        this.kernel = kernel;
        // Sends the color stored by setPrimaryColor, or 0 if none was set, now that a kernel
        // exists.
        this.kernel.requestDrawBackgroundForHeader(backgroundColor);
    }

    //<editor-fold desc="RefreshHeader">

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int headerHeight, int extendHeight) {

    }

    @Override
    public void onPulling(float percent, int headHeight, int maxHeadHeight, int extendHeadHeight) {
        // percent is the pull relative to the header height. Above 1, the animation is clamped to
        // full size and opacity; at 0.4, for example, it is drawn at 40% scale and 0.4 alpha.
        if (percent >= 1) {
            animationView.setScaleX(1);
            animationView.setScaleY(1);
            animationView.setAlpha(1f);
        } else {
            animationView.setScaleX(percent);
            animationView.setScaleY(percent);
            animationView.setAlpha(percent);
        }
    }

    @Override
    public void onReleasing(float percent, int headHeight, int maxHeadHeight, int extendHeadHeight) {
        // Uses the same mapping as onPulling, so the animation shrinks and fades as the header
        // springs back.
        if (percent >= 1) {
            animationView.setScaleX(1);
            animationView.setScaleY(1);
            animationView.setAlpha(1f);
        } else {
            animationView.setScaleX(percent);
            animationView.setScaleY(percent);
            animationView.setAlpha(percent);
        }
    }

    @Override
    public void onReleased(RefreshLayout kernel, int headHeight, int maxHeadHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout kernel, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The layout keeps the header open for this many milliseconds after a refresh ends, 500
        // unless srlFinishDuration says otherwise.
        return finishDuration;
    }

    public SmartRefreshHeader setLastUpdateTime(Date date) {
        return this;
    }


    public SmartRefreshHeader setLastUpdateText(CharSequence text) {
        return this;
    }

    public SmartRefreshHeader setPrimaryColor(@ColorInt int primaryColor) {
        // The color is stored as both background and primary color; without a kernel yet,
        // onInitialized applies it later.
        this.backgroundColor = this.primaryColor = primaryColor;
        if (kernel != null) {
            kernel.requestDrawBackgroundForHeader(this.primaryColor);
        }
        return this;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // The colors apply only when no explicit color is set and the background is not a bitmap.
        // primaryColor is reset to null afterwards so it still marks only explicitly chosen
        // colors, letting later calls here keep updating.
        if (colors.length > 0 && !(getBackground() instanceof BitmapDrawable) && primaryColor == null) {
            setPrimaryColor(colors[0]);
            primaryColor = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="RefreshHeader">
    @Override
    @NonNull
    public View getView() {
        return SmartRefreshHeader.this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Other states leave the animation as it is, so it keeps playing through the refresh until
        // the layout returns to None.
        switch (newState) {
            case None:
                animationView.pauseAnimation();
                break;
            case PullDownToRefresh:
                animationView.playAnimation();
                break;
        }
    }
        //</editor-fold>
}
