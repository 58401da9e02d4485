/*
 * Converts dp to pixels using the display density of the context that AppContextHolder holds.
 */
package com.renbetec.kline.indicator;

import com.renbetec.AppContextHolder;

/**
 * 类描述： 画图所需的工具类
 *
 */
public class DensityUtils {
    private static String defaultText = "";

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        final float scale = AppContextHolder.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
