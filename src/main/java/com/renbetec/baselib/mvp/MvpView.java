package com.renbetec.baselib.mvp;

/**
 * MvpView基类规范
 */

public interface MvpView {

    //关闭加载动画
    void dismissLoading();

    //判断activity/fragment是否依然存活
    boolean isAlive();

    //显示dialog：只有标题和内容
    void showAlert(String title, String content);
}
