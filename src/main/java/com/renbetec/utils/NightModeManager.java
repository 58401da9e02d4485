/*
 * A singleton keeps the night theme choice in the "user_config" preferences, mirrors it into
 * AppCompat's default night mode, and posts a NightModeEvent on the default EventBus at each
 * change. The stored int is inverted: 0 means night, any other value day, and day is the default.
 * The pendingMainLaunch flag links resetToMain, which sets it before recreating HuobiMainActivity
 * through ActivityStack, to launchMainActivityDelayed, which starts that activity if the flag is
 * set and then clears it.
 */
package com.renbetec.utils;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ActivityStack;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.main.ui.HuobiMainActivity;

import org.greenrobot.eventbus.EventBus;

public class NightModeManager {
    private static NightModeManager instance = new NightModeManager();
    /**
     * Field initializers run before the constructor body, so nightMode is already loaded when the
     * constructor applies it.
     */
    private boolean nightMode = PrefUtil.getInt("user_config", "night_theme", 1) == 0;
    private boolean pendingMainLaunch;
    private long lastChangeTime;

    private NightModeManager() {
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static NightModeManager getInstance() {
        return instance;
    }

    public void setNightMode(boolean nightmode) {
        // The time and the event are produced on every call, even when the mode does not change.
        lastChangeTime = System.currentTimeMillis();
        nightMode = nightmode;
        PrefUtil.putInt("user_config", "night_theme", nightmode ? 0 : 1);//点亮UI反过来
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        EventBus.getDefault().post(new NightModeEvent(nightmode));
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void syncWithSystemMode(BaseCoreActivity activity) {
        // Masking uiMode keeps only the night bits of the activity's current configuration, which
        // are then compared with the stored choice.
        boolean isNight = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (isNight != NightModeManager.getInstance().isNightMode()) {
            // re-apply the stored mode so the activity follows it
            setNightMode(isNightMode());
        }
    }

    public void launchMainActivityDelayed(HuobiMainActivity activity) {
        // The flag is read when the runnable runs, not when it is posted, and is cleared either
        // way, so each setPendingMainLaunch(true) yields at most one launch.
        MainThreadHandler.getInstance().postDelayed(() -> {
            if (pendingMainLaunch) {
                Intent intent = new Intent(TabKeys.accountKey);
                intent.setClass(activity, HuobiMainActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.start_act_anim, R.anim.out_act_anim);
            }
            pendingMainLaunch = false;
        }, 1);
    }

    public void resetToMain() {
        // Set before the recreate, so a later launchMainActivityDelayed finds it true.
        NightModeManager.getInstance().setPendingMainLaunch(true);
        ActivityStack.getInstance().recreateActivity(HuobiMainActivity.class);
    }

    public boolean isPendingMainLaunch() {
        return pendingMainLaunch;
    }

    public void setPendingMainLaunch(boolean _pendingMainLaunch) {
        pendingMainLaunch = _pendingMainLaunch;
    }

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    public static class NightModeEvent {
        private boolean nightMode;

        public NightModeEvent(boolean nightMode) {
            this.nightMode = nightMode;
        }

    }
}
