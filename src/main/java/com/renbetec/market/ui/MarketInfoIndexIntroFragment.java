/*
 * Shows a fixed intro layout for an index, with an EmptyChartPresenter attached as its presenter.
 * getLoadingLayout returns null, so this screen has no loading, error or empty states. The
 * protected newPresenter and getPresenterView hooks let a subclass supply another presenter or
 * view.
 */
package com.renbetec.market.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.market.detail.EmptyChartPresenter;
import com.renbetec.view.LoadingLayout;

//介绍
public class MarketInfoIndexIntroFragment extends BaseFragment implements EmptyChartPresenter.EmptyChartView {
    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_info_index_intro, container, false);
    }

    /**
     * Returns null because this layout has no LoadingLayout, so any caller reading it must handle
     * null.
     */
    @Override
    public LoadingLayout getLoadingLayout() {
        return null;
    }

    protected EmptyChartPresenter newPresenter() {
        return new EmptyChartPresenter();
    }

    protected EmptyChartPresenter.EmptyChartView getPresenterView() {
        return this;
    }
}
