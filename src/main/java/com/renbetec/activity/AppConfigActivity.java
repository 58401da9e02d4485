/*
 * Answers every row callback by key for a four-row settings list. The two SettingListItem rows ask
 * for a title and a description and open a picker activity on click. The two SettingCheckItem rows
 * ask for a title and read and write a checked state. onResume refreshes the adapter so that a
 * choice made in a picker shows on return.
 */
package com.renbetec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.app.CommonListActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.setting.model.SettingCheckItem;
import com.renbetec.setting.model.SettingListItem;
import com.renbetec.setting.pricing.PricingMethodActivity;
import com.renbetec.utils.NightModeManager;
import com.renbetec.utils.UserConfig;

import java.util.List;

/**
 * Settings: app language and pricing currency (each opens its picker and shows the current
 * choice), night mode and the rise colour (red for a rise when checked).
 */
@Route(path = "/account/setting")
public class AppConfigActivity extends CommonListActivity
        implements SettingListItem.SettingListListener, SettingCheckItem.SettingCheckListener {

    /**
     * Keys handed to each row and passed back in every callback; they only need to differ, as row
     * order comes from processList.
     */
    private static final int KEY_LANGUAGE = 1;
    private static final int KEY_PRICING = 2;
    private static final int KEY_NIGHT_MODE = 3;
    private static final int KEY_RED_UP = 4;

    /**
     * Null is ignored. A context that is not an Activity has no task to start into, so
     * FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void launch(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, AppConfigActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pickers change the shown choices.
        refreshAdapter();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.common_setting_title);
    }

    @Override
    protected List<ViewHandlerNamed> processList(List<ViewHandlerNamed> items) {
        items.add(new SettingListItem(KEY_LANGUAGE, this));
        items.add(new SettingListItem(KEY_PRICING, this));
        items.add(new SettingCheckItem(KEY_NIGHT_MODE, this));
        items.add(new SettingCheckItem(KEY_RED_UP, this));
        return items;
    }

    @Override
    public String getTitle(int key) {
        // Any key other than the first three gets the rise-colour title, so a new key needs its
        // own case here.
        switch (key) {
            case KEY_LANGUAGE:
                return getString(R.string.setting_language);
            case KEY_PRICING:
                return getString(R.string.setting_pricing_method);
            case KEY_NIGHT_MODE:
                return getString(R.string.common_setting_night_mode);
            default:
                return getString(R.string.common_setting_red_up);
        }
    }

    @Override
    public String getDesc(int key) {
        // Only the two list rows ask for a description: language gives the current language name,
        // and any other key falls through to the label of the current pricing method.
        return key == KEY_LANGUAGE ? LocaleManager.getInstance().getLanguageName()
                : CurrencyPricing.getPricingMethodLabel(getApplicationContext(), CurrencyPricing.getPricingMethodType(), true);
    }

    @Override
    public boolean hasDot(int key) {
        return false;
    }

    @Override
    public int getIcon(int key) {
        return 0;
    }

    @Override
    public boolean isChecked(int key) {
        // Night mode reads NightModeManager; any other key, that is the rise-colour row, is
        // checked when the handicap style is style one.
        return key == KEY_NIGHT_MODE ? NightModeManager.getInstance().isNightMode() : UserConfig.getInstance().isHandicapStyleOne();
    }

    @Override
    public void setChecked(int key, boolean isChecked) {
        if (key == KEY_NIGHT_MODE) {
            NightModeManager.getInstance().setNightMode(isChecked);
            // AppCompat's new default mode reaches only activities created after it
            recreate();
        } else {
            // Checked stores style 1 and unchecked stores style 0; unlike night mode, the activity
            // is not recreated here.
            UserConfig.getInstance().setHandicapStyle(isChecked ? 1 : 0);
        }
    }

    @Override
    public void onItemClick(int key) {
        if (key == KEY_LANGUAGE) {
            startActivity(new Intent(this, AppLanguageActivity.class));
        } else if (key == KEY_PRICING) {
            PricingMethodActivity.start(this);
        }
    }

    /**
     * The base list screen gets no bottom button, so the text and click hooks below are left
     * empty.
     */
    @Override
    protected boolean hasBottomButton() {
        return false;
    }

    @Override
    protected String getBottomButtonText() {
        return null;
    }

    @Override
    protected void onBottomButtonClick() {
    }
}
