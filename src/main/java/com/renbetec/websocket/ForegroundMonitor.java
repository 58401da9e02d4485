/*
 * Opens the shared WebSocket when the app comes back to the foreground and closes it ten seconds
 * after the last activity pause. Each pause records its time and posts disconnectTask on the
 * main-thread handler, and each resume cancels that task, so moving from one activity to the next
 * within ten seconds keeps the connection. A resume reconnects only when more than ten seconds
 * have passed since the last pause, and only if FeatureFlags.isEnabled() is true or
 * HuobiApplication.activityCount is 0. The activities in skipActivities are ignored only while
 * Logger.isEnabled() returns true.
 */
package com.renbetec.websocket;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renbetec.activity.AppWelcomeActivity;
import com.renbetec.activity.StartFlashActivity;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.login.ui.ChooseEnvironmentActivity;
import com.renbetec.utils.FeatureFlags;

import java.util.Set;
import java.util.TreeSet;

/**
 * monitor the foreground Activity of current process
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Class names of the activities whose resume and pause events are skipped; a TreeSet keyed by
     * name, so each name is held once.
     */
    private Set<String> skipActivities = new TreeSet<>();

    {
        skipActivities.add(StartFlashActivity.class.getName());
        skipActivities.add(ChooseEnvironmentActivity.class.getName());
        skipActivities.add(AppWelcomeActivity.class.getName());
    }

    // last time that paused the Activity in the main thread
    private long lastPauseTime = 0;

    // task to disconnect the WebSocket connection
    private Runnable disconnectTask = () -> SocketManager.close();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(activity.toString());
        // skip the special Activity
        if (Logger.isEnabled() && skipActivities.contains(activity.getClass().getName())) {
            // When Logger.isEnabled() is false this check never returns, and these activities
            // count like any other.
            return;
        }
        // Cancelling before the connect decision keeps the current socket open on any quick
        // resume, even when no new connect follows.
        MainThreadHandler.getInstance().removeCallbacks(disconnectTask);

        // make connection
        if ((System.currentTimeMillis() - lastPauseTime) > 10 * 1000L) {
            // Example: paused at t and resumed at t+4 s gives 4000 > 10000, false, so no connect,
            // and the cancelled disconnect leaves the socket open; resumed at t+15 s, the
            // disconnect already ran at t+10 s and 15000 > 10000 reconnects. On the first resume
            // lastPauseTime is 0, so the gap is always large enough.
            if (FeatureFlags.isEnabled() || HuobiApplication.activityCount == 0) {
                SocketManager.connect();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(activity.toString());
        // skip the special Activity
        if (Logger.isEnabled() && skipActivities.contains(activity.getClass().getName())) {
            return;
        }
        lastPauseTime = System.currentTimeMillis();
        // disconnect, after a while
        MainThreadHandler.getInstance().removeCallbacks(disconnectTask);
        // Removing first leaves at most one pending disconnect, so the ten seconds always count
        // from the latest pause.
        MainThreadHandler.getInstance().postDelayed(disconnectTask, 10 * 1000);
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
