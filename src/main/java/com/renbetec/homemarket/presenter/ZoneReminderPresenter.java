/*
 * Reads the "zone_reminder_type" string extra from the launching intent on attach and hands it to
 * the view; with no intent nothing is shown, and a missing extra passes null.
 */
package com.renbetec.homemarket.presenter;

import android.content.Intent;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;

public class ZoneReminderPresenter extends ActivityPresenter<ZoneReminderPresenter.ZoneReminderView> {

    private String zoneType;

    @Override
    public void attach(BaseCoreActivity a, ZoneReminderView v) {
        super.attach(a, v);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            zoneType = intent.getStringExtra("zone_reminder_type");
            getView().showZoneType(zoneType);
        }
    }

    public interface ZoneReminderView extends HuobiView {
        void showZoneType(String zoneType);
    }
}
