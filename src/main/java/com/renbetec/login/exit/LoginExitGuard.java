/*
 * Gates the double-press exit on login state. It forwards to ExitConfirmHelper only when the
 * account is logged in, and returns that state so callers can handle the other case.
 */
package com.renbetec.login.exit;

import android.app.Activity;

import com.renbetec.account.helper.AccountHelper;

public class LoginExitGuard {

    public boolean exitIfLoggedIn(Activity activity) {
        boolean loggedIn = AccountHelper.getInstance().isLogin();
        if (loggedIn) {
            ExitConfirmHelper.confirmExit(activity);
        }
        return loggedIn;
    }

    public boolean isLoggedOut() {
        return !AccountHelper.getInstance().isLogin();
    }
}
