/*
 * Base Application that publishes itself through a static accessor once onCreate runs, and gives
 * subclasses router setup, the shared AsyncTask thread pool and a lookup of the current process
 * name.
 */
package com.renbetec.baselib.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renbetec.baselib.config2.GlobalConfig;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class BaseApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that point.
     */
    private static BaseApplication sInstance;
    public boolean debug = true;

    protected void initArouter() {
        // Extra router settings when enabled, applied before the router is initialized
        if (GlobalConfig.isEnabled()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Tasks run on AsyncTask's pool of 3 core and 5 maximum threads with a 128-slot queue.
     */
    public Executor getTaskExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    /**
     * Matches this process id against the running processes; returns null when the list is null or
     * no entry with a name matches.
     */
    protected String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo proc : runningAppProcesses) {
            if (proc.pid == android.os.Process.myPid() && proc.processName != null) {
                return proc.processName;
            }
        }
        return null;
    }

}
