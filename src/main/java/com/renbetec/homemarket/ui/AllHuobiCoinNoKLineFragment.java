/*
 * Coin list screen that keeps all of the base fragment's views and state handling and only
 * supplies a DividerCoinPresenter as its presenter.
 */
package com.renbetec.homemarket.ui;

import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.homemarket.presenter.DividerCoinPresenter;

public class AllHuobiCoinNoKLineFragment extends BaseCoinFragment {
    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    protected DividerCoinPresenter newPresenter() {
        return new DividerCoinPresenter();
    }

}
