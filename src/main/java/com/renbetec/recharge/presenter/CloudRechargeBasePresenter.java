/*
 * Shared base for the recharge list presenters that fixes the view to a LoadingView; attach only
 * passes through to BaseFragmentPresenter.
 */
package com.renbetec.recharge.presenter;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.LoadingView;
import com.renbetec.baselib.core.BaseCoreActivity;

public abstract class CloudRechargeBasePresenter<V extends LoadingView> extends BaseFragmentPresenter<V> {
    @Override
    public void attach(final BaseCoreActivity activity, V view) {
        super.attach(activity, view);
    }
}
