/*
 * Drives the Mine tab, the security settings and the user centre under Robolectric against one
 * StubServer shared by the class. Each test signs a user in with SignIn, builds an activity and
 * polls with await until asynchronous loads show. It then checks views, the server's records or
 * the next started activity, and the After hook clears the login for the tests that follow.
 */
package com.renbetec.account;

import static com.renbetec.login.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.ui.AccountFragment;
import com.renbetec.account.ui.SecurityLinkActivity;
import com.renbetec.account.ui.SecuritySetActivity;
import com.renbetec.account.ui.UserCenterActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.login.SignIn;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.points.activity.MyPointsActivity;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Mine tab with its entries, and the security settings with the phone binding.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // start returns the address stored in api.host, which is set before any test in the class
        // builds a screen.
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static HuobiMainActivity mineTab() {
        // The intent's action is the account tab key, and setup takes the activity through create,
        // start and resume before it is returned.
        return Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.accountKey)).setup().get();
    }

    private static Intent started(Activity activity) {
        // A one-element array, since the lambda may only capture effectively final locals yet must
        // keep the result.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the recorded start, so each call of started returns the
        // next launch the activity made.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** No login is left to the tests that follow in this process. */
    @After
    public void logOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    @Test
    public void mineTab_showsTheUser_andOpensItsEntries() {
        UserArea.User user = SignIn.user(server, "mine@example.com");
        HuobiMainActivity main = mineTab();
        TextView uid = main.findViewById(R.id.tv_account_uid);
        // The uid arrives asynchronously, after the screen is set up.
        await(() -> uid.getText().toString().contains(user.uid));
        assertEquals("mine@example.com", ((TextView) main.findViewById(R.id.tv_account_title)).getText().toString());

        main.findViewById(R.id.ll_security_center).performClick();
        assertEquals(SecuritySetActivity.class.getName(), started(main).getComponent().getClassName());
        // The first start was consumed above, so this started call sees only the header's launch.
        main.findViewById(R.id.ll_header_area).performClick();
        assertEquals(UserCenterActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void mineTab_loggedOut_asksForTheLoginBeforeAnEntry() {
        // Starts logged out whatever ran before, so the balance entry must go to the login.
        AccountHelper.getInstance().clearLoginInfo();
        HuobiMainActivity main = mineTab();
        main.findViewById(R.id.layout_balance).performClick();

        Intent login = started(main);
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        // Only the extra's presence is checked.
        assertTrue(login.hasExtra("target"));
    }

    @Test
    public void securitySettings_bindAPhone_withTheCodeSentToIt() {
        UserArea.User user = SignIn.user(server, "bind@example.com");
        SecuritySetActivity settings = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
        TextView email = settings.findViewById(R.id.account_security_email_value);
        await(() -> "bind@example.com".equals(email.getText().toString()));

        settings.findViewById(R.id.account_security_phone_row).performClick();
        Intent open = started(settings);
        // getIntExtra falls back to 0 when the extra is absent.
        assertEquals(SecurityLinkActivity.LINK_PHONE, open.getIntExtra("LINK_TYPE_KEY", 0));
        SecurityLinkActivity link = Robolectric.buildActivity(SecurityLinkActivity.class, open).setup().get();
        ((EditText) link.findViewById(R.id.account_link_account_edit)).setText("13800000001");
        link.findViewById(R.id.account_link_send).performClick();
        // The server keeps each sent code under a key joining BIND_PHONE, sms and the number, so
        // its presence shows that the send request arrived.
        await(() -> server.user.codes.containsKey("BIND_PHONE|sms|13800000001"));
        ((EditText) link.findViewById(R.id.account_link_code_edit)).setText(server.user.codes.get("BIND_PHONE|sms|13800000001"));
        link.findViewById(R.id.account_link_confirm).performClick();
        // The test waits until the link screen finishes before it reads the server's user.
        await(link::isFinishing);

        // The bind changed the server's record of the user.
        assertEquals("13800000001", user.phone);
    }

    @Test
    public void userCenter_aCompletedAdvancedCheckShowsOnlyTheCompletedRow() {
        SignIn.user(server, "advanced@example.com");
        // a passed identity check as the server gives it, and the OTC user (real-bind 2) an earlier visit kept
        KycInfoManager.getInstance().saveUserKycInfo(new com.google.gson.Gson().fromJson(
                "{\"auth_info\":{\"pro_status\":2},\"user_info\":{\"auth_level\":2}}", UserKycInfoNew.class));
        // toBlocking().single() waits for the load, so the OTC user is kept before the screen
        // opens.
        OtcRemoteApi.loadUser(false).toBlocking().single();
        // the old identity screen: a server whose KYC provider switch is off
        String kycProvider = AppConfigUtil.switchState;
        AppConfigUtil.setSwitchState("0");
        try {
            UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
            // Runs the queued fragment transactions so the fragment's rows exist before the
            // lookups.
            center.getSupportFragmentManager().executePendingTransactions();
            assertEquals(View.VISIBLE, center.findViewById(R.id.advance_certification_rl).getVisibility());
            assertEquals(View.GONE, center.findViewById(R.id.not_advance_certification_rl).getVisibility());
        } finally {
            // Runs even when an assertion fails, because the KYC info, the cached OTC user and the
            // switch are held in singletons and statics that later tests would see.
            KycInfoManager.getInstance().saveUserKycInfo(null);
            OtcRemoteApi.clearCachedUser();
            AppConfigUtil.setSwitchState(kycProvider);
        }
    }
}
