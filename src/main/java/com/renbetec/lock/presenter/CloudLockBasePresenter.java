/*
 * Abstract base for the paged cabin list presenters. It narrows the view type to a page host, and
 * its attach only delegates to the fragment presenter base.
 */
package com.renbetec.lock.presenter;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.page.PageLoader;

public abstract class CloudLockBasePresenter<V extends PageLoader.PageHost> extends BaseFragmentPresenter<V> {

    @Override
    public void attach(BaseCoreActivity activity, V view) {
        super.attach(activity, view);
    }
}
