package com.renbetec.view.rollviewpager.hintview;

/**
 * page hint of a RollPagerView: told the page count once and the current page on every change
 */
public interface HintView {

    void initView(int length);

    void setCurrent(int current);
}
