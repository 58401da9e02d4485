/*
 * Builds the upgrade screen under Robolectric from an update parsed out of JSON and checks both
 * kinds of upgrade. An optional upgrade shows the cancel button and closes once confirm is tapped.
 * A forced upgrade hides cancel, shows the download progress bar after confirm, and stays open
 * when back is pressed.
 */
package com.renbetec.appupgrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.renbetec.R;
import com.renbetec.entity.UpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeActivityTest {

    private static AppUpgradeActivity open(int force) {
        // The force_upgrade field takes the argument as it stands, so 0 gives the optional case
        // and 1 the forced one; the download URL is on the loopback address.
        UpdateResponse update = new Gson().fromJson("{\"title\":\"2.0.2\",\"content\":\"Faster charts.\",\"force_upgrade\":" + force
                + ",\"url\":\"https://127.0.0.1:1/app/upgrade.apk\"}", UpdateResponse.class);
        // The update travels in the extra named MSG, and setup() runs the activity through create,
        // start and resume before it is returned, so its views are ready to inspect.
        return Robolectric.buildActivity(AppUpgradeActivity.class, new Intent().putExtra("MSG", update)).setup().get();
    }

    @Test
    public void anOptionalUpgradeCanBeLeftOrStartedInTheBackground() {
        AppUpgradeActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cancel).getVisibility());
        activity.findViewById(R.id.tv_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aForcedUpgradeShowsItsProgressAndBackDoesNotLeave() {
        AppUpgradeActivity activity = open(1);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cancel).getVisibility());
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_download).getVisibility());
        // After a forced confirm, back must not finish the screen; the existing comment below
        // covers the window that back opens.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // the exit window that back opened closes again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
