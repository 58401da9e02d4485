/*
 * Inflates a fixed title-bar layout into itself, applies optional XML attributes for the title and
 * for the left and right text and icons, and installs a default back action on the left area.
 * Every setter and getter finds its child view by id through one ViewCache built right after
 * inflation, so no lookup can run before that point. The default left action hides the keyboard
 * and finishes the hosting Activity, and callers may replace it through setLeftOnClickListener.
 */
package com.renbetec.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.ViewCache;

public class TopBar extends RelativeLayout {

    private ViewCache viewFinder;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context)
                .inflate(R.layout.view_topbar, this, true);

        // The cache must exist before the attribute block below, because each setter called there
        // reads through it.
        viewFinder = new ViewCache(this);

        // attrs is null when the view is built from code through the one-argument constructor, so
        // no styled values are applied in that case.
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
            setTitle(array.getString(R.styleable.TopBar_tbTitle));
            // A missing drawable attribute yields 0, which the setter passes on as no icon.
            setLeftDrawable(array.getResourceId(R.styleable.TopBar_tbLeftDrawable, 0));
            setLeftText(array.getString(R.styleable.TopBar_tbLeftText));
            setRightDrawable(array.getResourceId(R.styleable.TopBar_tbRightDrawable, 0));
            setRightText(array.getString(R.styleable.TopBar_tbRightText));
            array.recycle();
        }

        setLeftOnClickListener(view -> {
            // If the context is not an Activity, the default click does nothing.
            if (view.getContext() instanceof Activity) {
                KeyboardUtils.hideKeyboard((Activity) view.getContext());
                ((Activity) view.getContext()).finish();
            }
        });
    }

    /**
     * The listener goes on the whole left layout, so tapping either the icon or the text triggers
     * it, and it replaces the default back action.
     */
    public void setLeftOnClickListener(OnClickListener l) {
        viewFinder.findView(R.id.topbar_left_layout)
                .setOnClickListener(l);
    }

    public void setRightOnClickListener(OnClickListener l) {
        viewFinder.findView(R.id.topbar_right_layout)
                .setOnClickListener(l);
    }

    public TextView getTitleView() {
        return viewFinder.findTextView(R.id.topbar_title);
    }

    public TextView getLeftTextView() {
        return viewFinder.findTextView(R.id.topbar_left_text);
    }

    public LinearLayout getLeftLayout() {
        return (LinearLayout) viewFinder.findView(R.id.topbar_left_layout);
    }

    public TextView getRightTextView() {
        return viewFinder.findTextView(R.id.topbar_right_text);
    }

    /**
     * 获取右侧布局
     */
    public LinearLayout getRightLayout() {
        return (LinearLayout) viewFinder.findView(R.id.topbar_right_layout);
    }

    public void setTitle(String title) {
        viewFinder.findTextView(R.id.topbar_title).setText(title);
    }

    public void setLeftText(String text) {
        viewFinder.findTextView(R.id.topbar_left_text).setText(text);
    }

    public void setRightText(String text) {
        viewFinder.findTextView(R.id.topbar_right_text).setText(text);
    }

    public void setLeftDrawable(int drawable) {
        // The icon goes before the left text, and passing 0 removes it.
        viewFinder.findTextView(R.id.topbar_left_text).setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    public void setRightDrawable(int drawable) {
        // Here the icon goes after the right text, in the end slot.
        viewFinder.findTextView(R.id.topbar_right_text).setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
    }
}
