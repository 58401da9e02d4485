/*
 * Checks the outcomes HBShareHelper posts as ShareBusEvent on the default EventBus. Sharing to an
 * installed app starts an intent aimed at that package, and a RESULT_OK return counts as
 * completed. Sharing to an app that is not installed starts nothing and posts an event with
 * neither flag set. A WeChat reply passed to WXEntryActivity is posted as success. Each test
 * builds a fresh activity and registers the subscriber before it runs, then unregisters it
 * afterwards.
 */
package com.renbetec.social.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.renbetec.social.share.event.ShareBusEvent;
import com.renbetec.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Sharing: to an installed app, to a missing one, and WeChat's reply; outcomes on the bus. */
@RunWith(RobolectricTestRunner.class)
public class HBShareHelperTest {

    /**
     * Collects every ShareBusEvent in arrival order; each test reads only the first one.
     */
    public static class Events {
        final List<ShareBusEvent> got = new ArrayList<>();

        @Subscribe
        public void on(ShareBusEvent event) {
            got.add(event);
        }
    }

    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Without unregistering, the subscriber would keep collecting events posted by later
        // tests.
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void anInstalledAppGetsTheLinkAndItsReturnCountsAsCompleted() {
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // Registers the Telegram package with Robolectric's package manager, so the helper treats
        // that app as installed.
        shadowOf(activity.getPackageManager()).installPackage(telegram);
        HBShareHelper helper = new HBShareHelper(activity, HBShareHelper.Platform.TYPE_TELEGRAM);
        helper.shareLink("Invite", "Join", "https://example.org/invite");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.telegram.messenger", sent.getPackage());
        // The text extra joins the message and the link with one space, and the title Invite is
        // left out.
        assertEquals("Join https://example.org/invite", sent.getStringExtra(Intent.EXTRA_TEXT));

        helper.onActivityResult(HBShareHelper.REQUEST_SHARE, Activity.RESULT_OK, null);
        assertTrue(events.got.get(0).isCompleted());
    }

    @Test
    public void aMissingAppReportsFailureAndSendsNothing() {
        // No WeChat package is installed in this test, so the helper must start nothing.
        new HBShareHelper(activity, HBShareHelper.Platform.TYPE_WECHAT).shareLink("Invite", "Join", "https://example.org/invite");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The single event posted for the missing app is neither a success nor a completion.
        assertFalse(events.got.get(0).isSuccess() || events.got.get(0).isCompleted());
    }

    @Test
    public void weChatsReplyReachesTheBus() {
        // The helper is only constructed; the test then checks that a reply with errCode 0, handed
        // to WXEntryActivity, is posted as success and closes that activity.
        new HBShareHelper(activity, HBShareHelper.Platform.TYPE_WECHAT);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        entry.onResp(resp);
        assertTrue(events.got.get(0).isSuccess());
        assertTrue(entry.isFinishing());
    }
}
