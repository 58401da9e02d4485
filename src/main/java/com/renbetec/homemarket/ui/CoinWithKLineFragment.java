/*
 * Coin list backed by SubscribedCoinPresenter that lets callers re-sort its items by a field name
 * and sort order; calls made before the presenter exists are dropped.
 */
package com.renbetec.homemarket.ui;

import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.homemarket.presenter.SubscribedCoinPresenter;

public class CoinWithKLineFragment extends BaseCoinFragment {
    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    protected SubscribedCoinPresenter newPresenter() {
        return new SubscribedCoinPresenter();
    }

    public void setSymbols(String beanName, String sort) {
        if (getPresenter() != null) {
            ((SubscribedCoinPresenter) getPresenter()).sortItems(beanName, sort);
        }

    }
}
