/*
 * Robolectric test of a first run. The splash screen finishes and starts the welcome screen, which
 * records that it was shown and has four pages. The test builds the welcome screen from the
 * splash's intent and moves to the fourth page. It taps the visible button and checks that the
 * screen closes and that app_exit is stored as 0.
 */
package com.renbetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renbetec.R;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.server.StubServer;
import com.renbetec.view.rollviewpager.RollPagerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFlashActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set up by hand, the way Screens.startServer does it, so api.host names the stub server.
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void firstRunShowsTheWelcomePagesAndItsButtonLeavesThem() {
        StartFlashActivity splash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
        Intent welcome = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(AppWelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The default is true, so the check fails if the extra is missing as well as if it is
        // true.
        assertFalse(welcome.getBooleanExtra("will_return", true));

        AppWelcomeActivity activity = Robolectric.buildActivity(AppWelcomeActivity.class, welcome).setup().get();
        assertTrue(PrefUtil.getBoolean("user_config", "sp_key_old_welcome_is_shown20001", false));
        ViewPager pager = ((RollPagerView) activity.findViewById(R.id.welcome_viewPager)).getViewPager();
        assertEquals(4, pager.getAdapter().getCount());

        // Jumps to the fourth page without animation, then idles the main looper so that page gets
        // laid out.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View button = null;
        // The pager holds several pages as children. Each one is searched for the button, and the
        // visible one is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View candidate = pager.getChildAt(i).findViewById(R.id.welcome_item_button);
            if (candidate.getVisibility() == View.VISIBLE) {
                button = candidate;
            }
        }
        button.performClick();

        assertTrue(activity.isFinishing());
        // The default is -1, so reading 0 proves the button wrote the key.
        assertEquals(0, PrefUtil.getInt("user_config", "app_exit", -1));
    }
}
