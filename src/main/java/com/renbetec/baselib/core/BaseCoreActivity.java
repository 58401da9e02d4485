/*
 * Base activity that sets up analytics and router injection in onCreate, logs each lifecycle
 * callback and tracks whether the screen is still usable. Its fragment helper reuses an existing
 * fragment by tag, or by class name plus tag, before building a new, unattached one.
 */
package com.renbetec.baselib.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renbetec.baselib.util.Logger;

import java.util.List;

public abstract class BaseCoreActivity extends AppCompatActivity {

    protected FirebaseAnalytics analytics;
    /**
     * Starts true and is cleared in onDestroy, so until then isAlive depends only on isFinishing.
     */
    private boolean alive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        ARouter.getInstance().inject(this); // router field injection
        Logger.info(this.getClass().getSimpleName() + "------onCreate------");
    }

    /**
     * Each "enter" line shows only the class name; Logger.info prefixes the calling method and
     * line, which tells these callbacks apart in the log.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info(this.getClass().getSimpleName() + "------enter------");
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.info(this.getClass().getSimpleName() + "------enter------");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(this.getClass().getSimpleName() + "------enter------");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(this.getClass().getSimpleName() + "------enter------");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(this.getClass().getSimpleName() + "------enter------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(this.getClass().getSimpleName() + "------enter------");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(this.getClass().getSimpleName() + "------enter------");

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(this.getClass().getSimpleName() + "------enter------");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(this.getClass().getSimpleName() + "------onDestroy------");
        this.alive = false;
    }

    /**
     * False once onDestroy has run or finishing has begun.
     */
    public boolean isAlive() {
        return alive && !isFinishing();
    }

    /**
     * Looks up by tag first, then scans the manager's fragments for the same class name and tag,
     * and otherwise instantiates a new fragment carrying the arguments that is not yet added to
     * any manager. New arguments merge into a found fragment only when it already holds an
     * argument bundle; otherwise they are dropped.
     */
    public Fragment findOrCreateFragment(String className, Bundle arguments, String tag) {
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (mFragment != null) {
            if (mFragment.getArguments() != null && arguments != null) {
                mFragment.getArguments().putAll(arguments);
            }
            return mFragment;
        }
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                // tag must be non-null, since it is dereferenced here whenever the tag lookup
                // found nothing.
                if (fragment != null && fragment.getClass().getName().equals(className) && tag.equals(fragment.getTag())) {
                    mFragment = fragment;
                    if (mFragment.getArguments() != null && arguments != null) {
                        mFragment.getArguments().putAll(arguments);
                    }
                    return mFragment;
                }
            }
        }
        return Fragment.instantiate(this, className, arguments);
    }


}
