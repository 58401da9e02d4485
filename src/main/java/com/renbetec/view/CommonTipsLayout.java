/*
 * Builds a vertical block with a title TextView on top and a thin divider under it, on the global
 * item background, entirely in code. The constructors chain to the three-argument one, which reads
 * the ctlTitle attribute, calls init to create both children, and only then applies the title.
 * Children declared in XML are added after the constructor, so they appear below the divider.
 */
package com.renbetec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;

/**
 * @Description : 带标题和分割线的提示布局
 */
public class CommonTipsLayout extends LinearLayout {

    /**
     * Created in init; the setters check for null because it does not exist before init runs.
     */
    private TextView mTitle;

    public CommonTipsLayout(Context context) {
        this(context, null);
    }

    public CommonTipsLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTipsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getString gives null when ctlTitle is not set in XML; setTitle then shows an empty
        // string.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTipsLayout, defStyleAttr, 0);
        String title = ta.getString(R.styleable.CommonTipsLayout_ctlTitle);
        ta.recycle();

        // init must come before setTitle, otherwise mTitle is still null and the title from XML is
        // dropped.
        init(context);
        setTitle(title);
    }


    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.global_item_bg));

        mTitle = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The horizontal margins use the same dimension as the divider's margins below, so title
        // and divider line up on both sides.
        layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.global_expanded_title_margin_bottom_large);
        layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.global_expanded_title_margin_bottom_large);
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.global_expanded_title_margin_top_large);
        mTitle.setLayoutParams(layoutParams);
        // The size is given in dp rather than sp, so the title does not follow the user's font
        // scale.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        mTitle.setTextColor(getResources().getColor(R.color.global_main_text_color));
        mTitle.setIncludeFontPadding(false);
        addView(mTitle);

        View divider = new View(context);
        // The divider's height comes from global_divider_height, and it fills the width minus the
        // same side margins as the title.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.global_divider_height));
        dividerParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.global_expanded_title_margin_bottom_large);
        dividerParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.global_expanded_title_margin_bottom_large);
        dividerParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.global_content_margin_top);  // 附属MarginTop
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(getResources().getColor(R.color.global_divider_color));
        addView(divider);
    }

    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            // Null is shown as empty text, so the title view keeps its place in the layout.
            mTitle.setText(null == title ? "" : title);
        }
    }

    /**
     * The id must be a valid string resource; getString throws for an unknown id.
     */
    public void setTitle(int titleRes) {
        if (mTitle != null) {
            mTitle.setText(getResources().getString(titleRes));
        }
    }


}
