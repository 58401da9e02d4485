/*
 * Offline recharge tab. It plugs into the shared abstract fragment's MVP setup, supplying a new
 * CloudRechargeOfflinePresenter and itself as the view.
 */
package com.renbetec.recharge.ui;

import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.recharge.presenter.CloudRechargeOfflinePresenter;

public class CloudRechargeOfflineFragment extends CloudRechargeAbstractFragment implements CloudRechargeView {
    @Override
    protected FragmentPresenter createPresenter() {
        return createOfflinePresenter();
    }

    @Override
    protected MvpView createView() {
        return getRechargeView();
    }

    /**
     * createView delegates here, so an override of this method changes which view is handed out.
     */
    protected CloudRechargeView getRechargeView() {
        return this;
    }


    /**
     * createPresenter delegates here, so an override of this method replaces the offline
     * presenter.
     */
    protected CloudRechargeOfflinePresenter createOfflinePresenter() {
        return new CloudRechargeOfflinePresenter();
    }
}
