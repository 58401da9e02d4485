package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renbetec.view.rollviewpager.RollPagerView;

/** The home screen's config pager: a RollPagerView whose page hint stands under its pages. */
public class VerticalHintPagerView extends RollPagerView {

    public VerticalHintPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
