/*
 * Presenter bound to HuobiView, adding nothing to ActivityPresenter.
 */
package com.renbetec.app.empty;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.mvp.ActivityPresenter;

public class EmptyActivityPresenter extends ActivityPresenter<HuobiView> {

}
