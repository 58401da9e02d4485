/*
 * Implements a load-more footer for SmartRefreshLayout made of a title text and a progress image
 * inflated from a layout, with labels read from string resources. The refresh layout drives it
 * through callbacks: onStateChanged picks the title per state, onStartAnimator starts the progress
 * spin, and onFinish stops it and shows a success or failure label. setNoMoreData switches a
 * no-more state in and out, and while it is on those three callbacks leave the view untouched.
 * Colors come from styled attributes or setPrimaryColors, and the background color reaches the
 * layout's kernel once onInitialized supplies it.
 */
package com.renbetec.page;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 经典风格刷新层
 */
public class SmartRefreshFooter extends RelativeLayout implements RefreshFooter {

    /**
     * The labels are static yet reassigned by every initView, so each new footer overwrites them
     * for all instances with strings from its own context.
     */
    public static String labelLoadMore;
    public static String labelReleaseLoadMore;
    public static String labelLoading;
    public static String labelRefreshing;
    public static String labelReleased;
    public static String labelFailed;
    public static String labelNoMore;

    protected com.scwang.smartrefresh.layout.internal.pathview.PathsView pathView;
    protected TextView titleText;
    protected ImageView progressView;
    protected int backgroundColor;
    protected Integer primaryColor;
    protected Integer accentColor;

    /**
     * onFinish returns this so the layout keeps the result label visible that long; the
     * srlFinishDuration attribute can override the default.
     */
    protected int finishDuration = 500;//动画结束后停留的时间
    /**
     * While true, the no-more label stays fixed because the animation and state callbacks skip
     * their updates.
     */
    protected boolean noMoreData = false;
    protected RefreshKernel kernel;
    protected int paddingTop = 20;
    protected int paddingBottom = 20;

    /**
     * When this is null, the spin falls back to an Animatable drawable or to rotating the image
     * view.
     */
    protected com.scwang.smartrefresh.layout.internal.ProgressDrawable animator;
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public SmartRefreshFooter(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public SmartRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public SmartRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        DensityUtil converter = new DensityUtil();

        labelLoadMore = context.getString(R.string.pull_footer_load_more);
        labelReleaseLoadMore = context.getString(R.string.pull_footer_release_load_more);
        labelLoading = context.getString(R.string.pull_footer_load_moreing);
        labelRefreshing = context.getString(R.string.pull_footer_load_more_refresh);
        labelReleased = context.getString(R.string.pull_footer_load_more_released);
        labelFailed = context.getString(R.string.pull_footer_load_more_failed);
        labelNoMore = context.getString(R.string.no_more);

        View layout = LayoutInflater.from(context).inflate(R.layout.classic_default_footer, this);
        titleText = layout.findViewById(R.id.classic_footer_title);
        titleText.setText(labelLoadMore);

        progressView = layout.findViewById(R.id.classic_footer_progressbar);

        // A linear interpolator keeps the long rotation in onStartAnimator at a constant speed.
        progressView.animate().setInterpolator(new LinearInterpolator());
        // The view is hidden only at runtime, so layout editor previews still show it.
        if (!isInEditMode()) {
            progressView.setVisibility(GONE); // 初始的时候是隐藏的
        }


        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsFooter);
        finishDuration = ta.getInt(R.styleable.ClassicsFooter_srlFinishDuration, finishDuration);
        // The attribute is an index into SpinnerStyle.values(), so it must be a valid ordinal; the
        // default is the current style's ordinal.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.ClassicsFooter_srlClassicsSpinnerStyle, spinnerStyle.ordinal())];
        // srlPrimaryColor becomes the footer background, and srlAccentColor becomes the text and
        // spinner color.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlPrimaryColor)) {
            setFooterBackgroundColor(ta.getColor(R.styleable.ClassicsFooter_srlPrimaryColor, 0));
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlAccentColor)) {
            setPrimaryColor(ta.getColor(R.styleable.ClassicsFooter_srlAccentColor, 0));
        }
        ta.recycle();

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        this.kernel = kernel;
        // Any background color chosen before the kernel existed is sent now; without one, the
        // field's default of 0 is sent.
        this.kernel.requestDrawBackgroundForFooter(backgroundColor);
    }

    //<editor-fold desc="RefreshFooter">

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onPulling(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int footerHeight, int extendFooterHeight) {
    }

    @Override
    public void onReleased(RefreshLayout layout, int footerHeight, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int footerHeight, int extendHeight) {
        if (!noMoreData) {
            progressView.setVisibility(VISIBLE);
            if (animator != null) {
                animator.start();
            } else {
                Drawable drawable = progressView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                } else {
                    // 36000 degrees over 100000 ms is 100 turns in 100 seconds, so one turn per
                    // second, long enough to outlast a normal load.
                    progressView.animate().rotation(36000f).setDuration(100000);
                }
            }
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The returned value is how long the layout waits before closing the footer; in the
        // no-more state it is 0, and the title and progress are left as they are.
        if (!noMoreData) {
            if (this.animator != null) {
                this.animator.stop();
            } else {
                progressView.animate().rotation(0).setDuration(300);
            }
            progressView.setVisibility(GONE);
            if (success) {
                titleText.setText(labelReleased);
            } else {
                titleText.setText(labelFailed);
            }
            return finishDuration;
        } else {
            return 0;
        }
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // The colors are applied only for the FixedBehind style with at least one color given. The
        // first color becomes the background unless the background is a bitmap. The second, if
        // present, colors the text; otherwise a first color equal to -1 (the same int as
        // 0xffffffff) gives 0xff666666 text and any other first color gives 0xffffffff.
        if (spinnerStyle == SpinnerStyle.FixedBehind && colors.length > 0) {
            if (!(getBackground() instanceof BitmapDrawable)) {
                setFooterBackgroundColor(colors[0]);
            }

            if (colors.length > 1) {
                setPrimaryColor(colors[1]);
            } else {
                setPrimaryColor(colors[0] == -1 ? 0xff666666 : 0xffffffff);
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Repeating the current state changes nothing, and every call reports true to the layout.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                titleText.setText(labelNoMore);
            } else {
                titleText.setText(labelLoadMore);
            }
            if (animator != null) {
                animator.stop();
            } else {
                progressView.animate().rotation(0).setDuration(300);
            }
            progressView.setVisibility(GONE);
        }
        return true;
    }

    //</editor-fold>

    //<editor-fold desc="RefreshFooter">
    @Override
    @NonNull
    public View getView() {
        return SmartRefreshFooter.this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        // States not listed keep the current title; Refreshing also hides the progress because the
        // header, not this footer, is busy.
        if (!noMoreData) {
            switch (newState) {
                case None:
                case PullUpToLoad://普通
                    titleText.setText(labelLoadMore);
                    break;
                case Loading:
                case LoadReleased://释放
                    titleText.setText(labelLoading);
                    break;
                case ReleaseToLoad: {
                    titleText.setText(labelReleaseLoadMore);
                }
                break;
                case Refreshing: {
                    titleText.setText(labelRefreshing);
                    progressView.setVisibility(GONE);
                }
            }
        }
    }
    //</editor-fold>

    /**
     * 设置主要颜色
     */
    public SmartRefreshFooter setPrimaryColor(@ColorInt int primaryColor) {
        // The same color goes to the title, the progress drawable and the path view, when those
        // exist.
        this.primaryColor = primaryColor;
        titleText.setTextColor(primaryColor);
        if (animator != null) {
            animator.setColor(primaryColor);
        }
        if (pathView != null) {
            pathView.parserColors(new int[]{primaryColor});
        }
        return this;
    }

    public SmartRefreshFooter setFooterBackgroundColor(@ColorInt int footerColor) {
        // The color is stored both as backgroundColor and accentColor; before onInitialized the
        // kernel is null, so the color is held until then.
        this.backgroundColor = accentColor = footerColor;

        if (kernel != null) {
            kernel.requestDrawBackgroundForFooter(accentColor);
        }
        return this;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getProgressView() {
        return progressView;
    }
}
