/*
 * Application class that stores a static instance and turns on debug. Most setup runs only in the
 * main process: global settings, ARouter, AppInitializer, the security SDK, and activity lifecycle
 * callbacks. The callbacks track the latest activity and how many are started, and show a toast
 * when that count drops to zero. MultiDex is installed while the base context is attached, and the
 * saved locale is reapplied on each configuration change.
 */
package com.renbetec.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.renbetec.R;
import com.renbetec.UrlConfig;
import com.renbetec.app.device.AppInitializer;
import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ToastUtils;

import java.util.Locale;

public class HuobiApplication extends BaseApplication {
    private static HuobiApplication instance;
    /**
     * Null until onCreate runs.
     */
    public static HuobiApplication getInstance2() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setDebug(true);
        {
            String curProcessName = getProcessName(HuobiApplication.this);
            // The process name must be non-empty and equal the main package name; every other
            // process skips all of the setup below.
            boolean isMainProcess = !TextUtils.isEmpty(curProcessName) && curProcessName.equals("com.huobilbn.appstore");
            if (isMainProcess) {
                initAnalytics();

                initArouter();

                AppInitializer.getInstance().init();

                try {
                    // A failure here is printed, and startup continues.
                    SecurityInit.Initialize(getApplicationContext());
                } catch (JAQException e) {
                    e.printStackTrace();
                }
                registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Updated on create, start and resume, so it holds the last activity to
                        // reach any of these; the pause, stop and destroy callbacks leave it
                        // unchanged.
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Paired with the decrement in onActivityStopped. Example: A starts (1), B
                        // starts (2), A stops (1), B stops (0), and the background toast shows.
                        startedActivityCount++;
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        startedActivityCount--;
                        if (startedActivityCount == 0) {
                            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.app_change_to_background);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
            }
        }
    }

    private void initAnalytics() {
        // Installs the global settings once, in the main process only, with the values given
        // below.
        GlobalConfig.setSettings(new GlobalConfig.Settings()
                .setEnabled(false)

                .setBaseUrl("com.huobilbn.appstore")
                .setToken("release")
                .setChannel("Labuan")


                .setTimeout(20001)
                .setLocale("2.0.1")
                .setRegion("438515FB80")
                .setProxy("1165")

                .setDebug(true)
                .setTags(UrlConfig.languages));
    }

    // 处于启动状态的Activity数量，为0时表示应用已进入后台
    private int startedActivityCount;

    /**
     * Public and writable; the lifecycle callbacks overwrite it.
     */
    public Activity currentActivity;
    public static int activityCount = 0;

    @Override  protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed during attachBaseContext, before onCreate, so classes from secondary dex files
        // can load in onCreate.
        MultiDex.install(this);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // apply locale change
        Locale locale = LocaleManager.getInstance().getSavedLocale();
        LocaleManager.getInstance().setLocale(this, locale);
    }
}
