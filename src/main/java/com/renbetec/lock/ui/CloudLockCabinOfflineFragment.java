/*
 * Finished-lock tab: binds itself as the view of a CloudLockFinishedPresenter through the provide
 * hooks. It exposes filterByType and refresh, which the activity calls to set or clear the
 * presenter's type tag.
 */
package com.renbetec.lock.ui;

import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.lock.presenter.CloudLockFinishedPresenter;

/**
 * 云锁仓 已结束
 */
public class CloudLockCabinOfflineFragment extends CloudLockCabinAbstractFragment
        implements CloudLockFinishedPresenter.CloudLockFinishedView {

    @Override
    protected FragmentPresenter createPresenter() {
        return providePresenter();
    }

    @Override
    protected MvpView createView() {
        return provideView();
    }

    protected CloudLockFinishedPresenter.CloudLockFinishedView provideView() {
        return this;
    }

    protected CloudLockFinishedPresenter providePresenter() {
        return new CloudLockFinishedPresenter();
    }

    /**
     * Casts getPresenter to the finished presenter, relying on createPresenter having returned
     * one.
     */
    public void filterByType(String type) {
        ((CloudLockFinishedPresenter) getPresenter()).setTag(type);
    }

    public void refresh() {
        ((CloudLockFinishedPresenter) getPresenter()).clearTag();
    }
}
