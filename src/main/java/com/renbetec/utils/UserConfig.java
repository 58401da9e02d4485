/*
 * Eager singleton over the "user_config" preference file, storing an app-wide handicap style
 * integer and a per-user asset visibility flag.
 */
package com.renbetec.utils;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.PrefUtil;

public class UserConfig {
    private static final UserConfig instance = new UserConfig();

    public static UserConfig getInstance() {
        return instance;
    }

    private UserConfig() {
    }

    public int getHandicapStyle() {
        return PrefUtil.getInt("user_config", "config_app_handicap_style", 0);
    }

    public boolean isHandicapStyleOne() {
        // Reads the stored style directly; an absent value defaults to 0 and so reads as false.
        return 1 == PrefUtil.getInt("user_config", "config_app_handicap_style", 0);
    }

    public void setHandicapStyle(int style) {
        PrefUtil.putInt("user_config", "config_app_handicap_style", style);
    }

    /**
     * Reading with default -1 detects a style that was never stored, which getHandicapStyle cannot
     * do because it defaults to 0. The method sets 1 only in the Chinese locale and never
     * overwrites a stored value.
     */
    public void migrateHandicapStyle() {
        if (PrefUtil.getInt("user_config", "config_app_handicap_style", -1) == -1 && LocaleManager.getInstance().isChinese()) {
            setHandicapStyle(1);
        }
    }

    public void setAssetShow(boolean isShow) {
        // The key is prefixed with the current user id, so each account keeps its own setting; an
        // unset value reads as shown (true).
        PrefUtil.putBoolean("user_config", AccountHelper.getInstance().getUserId() + "_config_app_asset_show", isShow);
    }

    public boolean isAssetShow() {
        return PrefUtil.getBoolean("user_config", AccountHelper.getInstance().getUserId() + "_config_app_asset_show", true);
    }
}
