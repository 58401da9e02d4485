/*
 * Presenter type bound to BaseMVPActivity; it adds nothing to BasePresenter.
 */
package com.renbetec.baselib.mvp;

public abstract class ActivityPresenter<V extends MvpView> extends BasePresenter<V> {
}
