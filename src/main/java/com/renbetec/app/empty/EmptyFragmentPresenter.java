/*
 * Fragment presenter bound to HuobiView, adding nothing to BaseFragmentPresenter.
 */
package com.renbetec.app.empty;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;

public class EmptyFragmentPresenter extends BaseFragmentPresenter<HuobiView> {

}
