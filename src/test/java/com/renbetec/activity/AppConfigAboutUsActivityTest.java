/*
 * Robolectric tests of the about-us screen, run against a stub server that is started once for the
 * class. Each test builds the activity, waits until its list is filled, taps a row and checks the
 * intent started next. Seven toolbar taps append a developer row at the end of the list. The first
 * row opens the user agreement in the web view. The last row asks the server for its newest
 * version and opens the upgrade screen with it.
 */
package com.renbetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.appupgrade.ui.AppUpgradeActivity;
import com.renbetec.development.DevelopActivity;
import com.renbetec.entity.UpdateResponse;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigAboutUsActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Screens.startServer also points the api.host system property at the server, so the app's
        // requests reach it.
        server = Screens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Returns the list once its adapter reports a row. Screens.count gives -1 while no adapter is
     * set, so the wait also covers an adapter that is attached late.
     */
    private static RecyclerView open(AppConfigAboutUsActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.id_common_list_recyclerView);
        Screens.waitFor(() -> Screens.count(list) > 0);
        return list;
    }

    @Test
    public void sevenTitleTapsAddTheDeveloperRowWhichOpensTheDeveloperScreen() throws Exception {
        AppConfigAboutUsActivity activity = Robolectric.buildActivity(AppConfigAboutUsActivity.class).setup().get();
        RecyclerView list = open(activity);
        int rows = Screens.count(list);
        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.toolbar).performClick();
        }
        // The developer row is appended, so its index is rows, the count taken before the taps.
        Screens.waitFor(() -> Screens.count(list) == rows + 1);
        assertEquals(rows + 1, Screens.count(list));
        Screens.row(list, rows).performClick();
        assertEquals(DevelopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUserAgreementOpensInTheWebView() throws Exception {
        AppConfigAboutUsActivity activity = Robolectric.buildActivity(AppConfigAboutUsActivity.class).setup().get();
        Screens.row(open(activity), 0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/about/agreement/"));
    }

    @Test
    public void theVersionRowOpensTheUpgradeOfTheServersNewestVersion() throws Exception {
        AppConfigAboutUsActivity activity = Robolectric.buildActivity(AppConfigAboutUsActivity.class).setup().get();
        RecyclerView list = open(activity);
        // The version row is the last one, at count minus one.
        Screens.row(list, Screens.count(list) - 1).performClick();
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polls for. The upgrade screen
        // starts only after the server answers, so a single read would come too early.
        Screens.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AppUpgradeActivity.class.getName(), started[0].getComponent().getClassName());
        // The upgrade screen gets the server's answer as a serializable "MSG" extra, whose title
        // is the version "2.0.2".
        assertEquals("2.0.2", ((UpdateResponse) started[0].getSerializableExtra("MSG")).getTitle());
    }
}
