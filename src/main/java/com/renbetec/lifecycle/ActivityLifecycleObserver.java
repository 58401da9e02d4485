/*
 * A single shared Application.ActivityLifecycleCallbacks whose callbacks all have empty bodies, so
 * registering it changes nothing on any activity event.
 */
package com.renbetec.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered after AppLifecycleTracker; BaseActivity keeps ActivityStack itself, so the events
 * need nothing more here.
 */
public class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, and getInstance always returns this same object, so one registration covers
     * the whole app.
     */
    private static final ActivityLifecycleObserver instance = new ActivityLifecycleObserver();

    public static ActivityLifecycleObserver getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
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
}
