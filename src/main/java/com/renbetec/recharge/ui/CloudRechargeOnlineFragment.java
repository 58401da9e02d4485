/*
 * Online recharge tab. It has the same shape as the offline tab but supplies a
 * CloudRechargeOnlinePresenter together with itself as the view.
 */
package com.renbetec.recharge.ui;

import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.recharge.presenter.CloudRechargeOnlinePresenter;

public class CloudRechargeOnlineFragment extends CloudRechargeAbstractFragment implements CloudRechargeView {
    @Override
    protected FragmentPresenter createPresenter() {
        return createOnlinePresenter();
    }

    @Override
    protected MvpView createView() {
        return getRechargeView();
    }

    /**
     * createView returns whatever this method gives, which here is the fragment itself.
     */
    protected CloudRechargeView getRechargeView() {
        return this;
    }


    /**
     * A new presenter is built on each call, and createPresenter returns it.
     */
    protected CloudRechargeOnlinePresenter createOnlinePresenter() {
        return new CloudRechargeOnlinePresenter();
    }
}
