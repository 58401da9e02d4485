/*
 * Presenter for the lock screen whose attach only delegates to the base class. Its view contract
 * adds no methods.
 */
package com.renbetec.lock.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;

public class CloudLockPresenter extends ActivityPresenter<CloudLockPresenter.CloudLockView> {
    @Override
    public void attach(BaseCoreActivity activity, CloudLockView view) {
        super.attach(activity, view);
    }

    public interface CloudLockView extends HuobiView {

    }
}
