/*
 * Binds an account screen to a presenter whose view contract adds no methods.
 */
package com.renbetec.login.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.mvp.ActivityPresenter;

public class AccountPresenter extends ActivityPresenter<AccountPresenter.AccountView> {
    public interface AccountView extends HuobiView {

    }
}
