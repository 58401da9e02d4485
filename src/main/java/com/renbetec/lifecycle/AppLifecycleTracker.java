/*
 * One app-wide ActivityLifecycleCallbacks instance times the gaps between an activity pause and
 * the next resume. Each pause stamps pausedAt, and each resume turns the gap into idleTime and
 * sessionDuration. An idle gap of more than an hour while the user is logged in resets the session
 * and starts relogin. A gap of more than ten seconds starts a currency-rate request. needsLogin,
 * suspendAutoLogin and resetSession share the loginSuppressed flag.
 */
package com.renbetec.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.utils.RxTransformers;

/**
 * @className AppLifecycleTracker
 * @desc app的生命周期监听
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static AppLifecycleTracker INSTANCE = new AppLifecycleTracker();

    private long pausedAt;
    private long sessionDuration;
    private long idleTime;

    /**
     * 10,000 ms, compared against sessionDuration on resume.
     */
    private static final long ACTIVITY_REFRESH_THRESHOLD = 10 * 1000;


    private boolean loginSuppressed;

    private AppLifecycleTracker() {
    }

    public static AppLifecycleTracker getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Keeps the longest gap since the last pause (none before the first pause); only
        // resetSession lowers idleTime again.
        idleTime = Math.max(pausedAt == 0 ? 0 : System.currentTimeMillis() - pausedAt, idleTime);

        // 超过一小时未活动且已登录时，重新登录
        if (idleTime > 60 * 60 * 1000 && AccountHelper.getInstance().isLogin()) {
            resetSession();
            LoginNavigator.getInstance().relogin(activity, null);
        }

        // sessionDuration holds only the latest pause-to-resume gap, and it stays 0 until the
        // first pause. Example: a 12 s gap gives 12,000, which is over the threshold, so rates are
        // requested; a 5 s gap is not.
        if (pausedAt != 0) {
            sessionDuration = System.currentTimeMillis() - pausedAt;
        }

        if (sessionDuration > ACTIVITY_REFRESH_THRESHOLD) {
            // The request is started and nothing waits for its result.
            CurrencyPricing.getCurrencyRates(false)
                    .compose(RxTransformers.applyIoToComputation())
                    .subscribe(new EmptySubscriber<>());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedAt = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean needsLogin(Activity activity) {
        // While login is suppressed this returns false without calling routeLogin; otherwise it
        // returns routeLogin's result.
        return !loginSuppressed && LoginNavigator.getInstance().routeLogin(activity, null);
    }

    public void suspendAutoLogin() {
        // Suppression lasts until resetSession clears it.
        loginSuppressed = true;
        AccountHelper.getInstance().onLoginSuppressed();
    }

    public void resetSession() {
        // pausedAt and sessionDuration are left unchanged; only the idle tracking and the
        // suppression flag are cleared.
        idleTime = 0;
        loginSuppressed = false;
    }
}
