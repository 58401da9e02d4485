package com.renbetec.appupgrade.download;

/**
 * @function 下载进度监听者
 */
public interface PercentListener {
    /**
     * 下载百分比回调
     *
     * @param percent 当前下载百分比
     */
    void onPercent(String percent);
}
