package com.renbetec.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Pages beside the current one show smaller, growing to full size as they reach the centre. */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
