package com.renbetec.view;

import android.content.Context;

import com.renbetec.view.rollviewpager.hintview.AnimHintView;

/**
 * hint of the welcome pager: the screen draws its own page images, so this one shows no dots and
 * only reports page changes to its callback
 */
public class WelcomeOldAnimHintView extends AnimHintView {

    public WelcomeOldAnimHintView(Context context) {
        super(context);
    }

    @Override
    public void initView(int length) {
        removeAllViews();
    }
}
