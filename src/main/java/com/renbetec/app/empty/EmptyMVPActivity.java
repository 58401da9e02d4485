/*
 * Base activity that pairs itself as the view with a new EmptyActivityPresenter and leaves
 * initViews and initData empty. createPresenter and createView go through createPresenter2 and
 * getView2, so subclasses can replace either one without overriding the base hooks.
 */
package com.renbetec.app.empty;

import com.renbetec.app.BaseActivity;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;

public abstract class EmptyMVPActivity extends BaseActivity {
    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected ActivityPresenter createPresenter() {
        return createPresenter2();
    }

    @Override
    protected MvpView createView() {
        return getView2();
    }

    protected EmptyActivityPresenter createPresenter2(){
        return new EmptyActivityPresenter();
    }

    protected HuobiView getView2() {
        return this;
    }
}
