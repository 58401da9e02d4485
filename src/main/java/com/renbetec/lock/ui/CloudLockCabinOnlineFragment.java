/*
 * In-progress lock tab: binds itself as the view of a CloudLockCabinOnlinePresenter through the
 * provide hooks. It exposes filterByType and refresh, which the activity calls to set or clear the
 * presenter's type tag.
 */
package com.renbetec.lock.ui;

import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.lock.presenter.CloudLockCabinOnlinePresenter;

/**
 * 云锁仓 收益中
 */
public class CloudLockCabinOnlineFragment extends CloudLockCabinAbstractFragment
        implements CloudLockCabinOnlinePresenter.CloudLockCabinView {

    @Override
    protected FragmentPresenter createPresenter() {
        return providePresenter();
    }

    @Override
    protected MvpView createView() {
        return provideView();
    }

    protected CloudLockCabinOnlinePresenter.CloudLockCabinView provideView() {
        return this;
    }

    protected CloudLockCabinOnlinePresenter providePresenter() {
        return new CloudLockCabinOnlinePresenter();
    }

    /**
     * Casts getPresenter to the online presenter, relying on createPresenter having returned one.
     */
    public void filterByType(String type) {
        ((CloudLockCabinOnlinePresenter) getPresenter()).setTag(type);
    }

    public void refresh() {
        ((CloudLockCabinOnlinePresenter) getPresenter()).clearTag();
    }
}
