package com.renbetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HuobiMainActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** A tab click starts the tab's action; the main screen (singleTask) gets it and shows the tab. */
    private static void clickTab(ActivityController<HuobiMainActivity> controller, int tabId) {
        HuobiMainActivity activity = controller.get();
        activity.findViewById(tabId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        controller.newIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(HuobiMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void eachTabActionShowsItsFragment() {
        ActivityController<HuobiMainActivity> controller = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.marketsKey)).setup();
        HuobiMainActivity activity = controller.get();
        RadioGroup tabs = activity.findViewById(R.id.main_tab);
        assertEquals(R.id.main_market_tab, tabs.getCheckedRadioButtonId());
        assertEquals("HomeMarketFragment", shown(activity).getClass().getSimpleName());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_head_top).getVisibility());

        clickTab(controller, R.id.main_cc_tab);
        assertEquals(R.id.main_cc_tab, tabs.getCheckedRadioButtonId());
        assertEquals("TradeSpotFragment", shown(activity).getClass().getSimpleName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_head_top).getVisibility());

        clickTab(controller, R.id.main_account_tab);
        assertEquals("AccountFragment", shown(activity).getClass().getSimpleName());
    }

    @Test
    public void balanceTabOfALoggedOutUserOpensTheLogin() {
        AccountHelper.getInstance().clearLoginInfo();
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.marketsKey))
                .setup().get();
        activity.findViewById(R.id.main_balance_tab).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getComponent().getClassName().endsWith("UserLoginActivity"));
    }
}
