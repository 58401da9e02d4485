/*
 * Base fragment that pairs itself as the view with a new EmptyFragmentPresenter. createPresenter
 * and createView go through createPresenter3 and getView3, so subclasses can replace either one
 * without overriding the base hooks.
 */
package com.renbetec.app.empty;

import com.renbetec.app.BaseFragment;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;

public abstract class EmptyMVPFragment extends BaseFragment {

    @Override
    protected FragmentPresenter createPresenter() {
        return createPresenter3();
    }

    @Override
    protected MvpView createView() {
        return getView3();
    }

    protected HuobiView getView3() {
        return this;
    }

    protected EmptyFragmentPresenter createPresenter3(){
        return new EmptyFragmentPresenter();
    }
}
