/*
 * Robolectric tests of the contact-us screen, whose rows come from the SNS part of the stub
 * server's config. They cover the three channels listed and the link and mail they open. They also
 * cover the support desk page started from the toolbar action, saving the QR image only after
 * storage permission is granted, and the empty tips shown when the channel list is emptied. The
 * last test edits the server's seed config in place and restores it in finally, so the other tests
 * still see three channels.
 */
package com.renbetec.activity.contactus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renbetec.R;
import com.renbetec.activity.Screens;
import com.renbetec.server.StubServer;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        // Rows arrive after the config request, and the seeded config holds three channels.
        Screens.waitFor(() -> Screens.count(list) == 3);
        assertEquals(3, Screens.count(list));
        assertEquals("Twitter", ((TextView) Screens.row(list, 1).findViewById(R.id.contactUsName)).getText().toString());

        // A link channel starts a view intent on its page, here /sns/page.
        Screens.row(list, 1).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("/sns/page", link.getData().getPath());

        Screens.row(list, 2).performClick();
        // The mail row starts a mailto intent for the configured address.
        assertEquals("mailto:support@exchange.example", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theSupportDeskOpensItsRequestPage() throws Exception {
        // the app reads the help desk settings from the server's config at start
        Screens.waitFor(() -> ZendeskConfig.INSTANCE.getZendeskUrl() != null);
        AppContactUsActivity activity = Robolectric.buildActivity(AppContactUsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The contact_us item uses an action view, so that view is clicked rather than the menu
        // item.
        toolbar.getMenu().findItem(R.id.contact_us).getActionView().performClick();
        Intent desk = shadowOf(activity).getNextStartedActivity();
        assertEquals("/hc/requests/new", desk.getData().getPath());
        // The desk's new-request page gets the app's subject string as a query parameter.
        assertEquals(activity.getString(R.string.account_zendesk_request_subject), desk.getData().getQueryParameter("subject"));
    }

    @Test
    public void theQrImageIsSavedOnceStorageIsAllowed() throws Exception {
        AppContactUsActivity activity = Robolectric.buildActivity(AppContactUsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_common_list_recyclerView);
        Screens.waitFor(() -> Screens.count(list) == 3);
        // The image is saved under DCIM/Camera on external storage, and the test counts the files
        // there.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Screens.row(list, 0).findViewById(R.id.contactUsImageBtn).performClick();
        // Without the permission the tap saves nothing, whether or not the folder exists yet.
        assertEquals(0, camera.exists() ? camera.list().length : 0);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.row(list, 0).findViewById(R.id.contactUsImageBtn).performClick();
        // the app makes the folder on another thread: list() is null until it is one
        Screens.waitFor(() -> camera.list() != null && camera.list().length == 1);
        assertEquals(1, camera.list().length);
    }

    @Test
    public void noChannelsShowTheEmptyTips() throws Exception {
        JSONObject sns = server.seed.getJSONObject("config").getJSONObject("SNS");
        // put returns the old list, which is kept so it can be restored.
        Object channels = sns.put("snsList", new JSONArray());
        try {
            AppContactUsActivity activity = Robolectric.buildActivity(AppContactUsActivity.class).setup().get();
            View empty = activity.findViewById(R.id.emptyTipsLayout);
            // Polls because the empty tips appear only after the config arrives.
            Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(activity.getString(R.string.me_contactus_emtpy_tips),
                    ((TextView) activity.findViewById(R.id.empty_tips_text)).getText().toString());
        } finally {
            sns.put("snsList", channels);
        }
    }
}
