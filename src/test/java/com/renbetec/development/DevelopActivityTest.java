/*
 * Drives the developer screen against the stub server from Screens. The websocket test button must
 * log onOpen first and later a message naming market.overview. The event log row and the switcher
 * row must each start their own activity.
 */
package com.renbetec.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.Screens;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevelopActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Screens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void theWebsocketTestLogsTheServersAnswers() throws Exception {
        DevelopActivity activity = Robolectric.buildActivity(DevelopActivity.class).setup().get();
        activity.findViewById(R.id.test_ws).performClick();
        TextView log = activity.findViewById(R.id.test_content);
        // The log fills only after the socket answers, so the test waits for a message line before
        // reading the whole text.
        Screens.waitFor(() -> log.getText().toString().contains("onMessage"));
        String text = log.getText().toString();
        assertTrue(text, text.startsWith("onOpen\n"));
        assertTrue(text, text.contains("market.overview"));
    }

    @Test
    public void theEventLogAndSwitchesOpenFromHere() {
        DevelopActivity activity = Robolectric.buildActivity(DevelopActivity.class).setup().get();
        activity.findViewById(R.id.develop_event_log).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the second check
        // sees only the intent the switcher row queued.
        assertEquals(StatisticsCacheActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.develop_switchers).performClick();
        assertEquals(SwitcherManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
