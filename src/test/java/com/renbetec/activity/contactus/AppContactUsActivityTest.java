package com.renbetec.activity.contactus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
public class AppContactUsActivityTest {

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
    public void listsTheChannelsOfTheServersSnsConfigAndOpensTheirLinkAndMail() throws Exception {
        AppContactUsActivity activity = Robolectric.buildActivity(AppContactUsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_common_list_recyclerView);
        Screens.waitFor(() -> Screens.count(list) == 3);
        assertEquals(3, Screens.count(list));
        assertEquals("Twitter", ((TextView) Screens.row(list, 1).findViewById(R.id.contactUsName)).getText().toString());

        Screens.row(list, 1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("/sns/page", link.getData().getPath());

        Screens.row(list, 2).performClick();
        assertEquals("mailto:support@exchange.example", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
