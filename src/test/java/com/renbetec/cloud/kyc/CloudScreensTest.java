/*
 * Robolectric tests drive the fiat entry against a stub server, which is started once for the
 * class, with a fresh login before each test. Each test opens a bare host activity and calls
 * startCloudAction with an action code and the "thb" currency. It then lets background work settle
 * and checks which screen the next started intent targets before building that screen. verify()
 * uploads a small photo, submits identity details that use the returned picture URL, and has the
 * server review them with a passing flag. Tests that call verify() therefore expect the deposit or
 * withdraw screen instead of the identity check.
 */
package com.renbetec.cloud.kyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.ui.CloudAuthBaseInfoActivity;
import com.renbetec.cloud.kyc.ui.CloudDepositActivity;
import com.renbetec.cloud.kyc.ui.CloudWithdrawActivity;
import com.renbetec.login.SignIn;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The fiat entry (CloudServiceHelper.startCloudAction, as the currency detail screen calls it)
 * opens the identity check, the deposit or the withdraw screen, which load from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {

    private static StubServer server;
    /**
     * Set anew by each login; verify() passes it to the server review so the decision applies to
     * this test's user.
     */
    private String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        CloudServer.stop(server);
    }

    @Before
    public void login() {
        token = CloudServer.login(server, "screen");
    }

    /**
     * Twenty rounds of a real 50 ms sleep plus 100 ms of main-looper idling. The sleeps let work
     * on other threads progress, and the idling runs whatever callbacks they post to the main
     * thread.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Intent open(int action) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CloudServiceHelper.getInstance().startCloudAction(host, action, "thb");
        settle();
        // Returns null if the entry launched nothing, so the caller's getComponent() call then
        // fails.
        return shadowOf(host).getNextStartedActivity();
    }

    private void verify() throws Exception {
        CloudAuthInfo info = new CloudAuthInfo();
        info.setAuthType(1);
        info.setAuthLevel(1);
        info.setCountryId(1);
        info.setFirstName("Ann");
        info.setLastName("Lee");
        info.setCardNo("P1234567");
        info.setPhone("0812345678");
        info.setProtocol(true);
        java.io.File file = java.io.File.createTempFile("photo", ".jpg");
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Blocks until the upload answers, then stores the unwrapped result as the card picture
        // URL.
        info.setCardPictureUrl(com.renbetec.network.request.ApiRequestFactory.createMargin(com.renbetec.cloud.kyc.service.CloudAuthService.class)
                .imageUpload(okhttp3.MultipartBody.Part.createFormData("file", file.getName(),
                        new com.renbetec.kyc.helper.ProgressRequestBody(file, p -> {
                        })))
                .compose(com.renbetec.network.request.ApiRequestFactory.ucIntCodeTransformer()).toBlocking().single());
        CloudServiceHelper.getInstance().submitAuth(info).toBlocking().single();
        // Runs only after the submit has completed, so the server has details to review for this
        // token.
        server.kyc.review(token, true, null);
    }

    @Test
    public void unverifiedUser_opensIdentityCheck() throws Exception {
        // With no verify() call, the same action code 2 that opens deposit for a verified user
        // leads to the identity check.
        Intent next = open(2);
        assertEquals(CloudAuthBaseInfoActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CloudAuthBaseInfoActivity.class, next).setup();
        settle();
    }

    @Test
    public void verifiedUser_deposit_showsServerMinimum() throws Exception {
        verify();
        Intent next = open(2);
        assertEquals(CloudDepositActivity.class.getName(), next.getComponent().getClassName());
        CloudDepositActivity deposit = Robolectric.buildActivity(CloudDepositActivity.class, next).setup().get();
        settle();
        String hint = String.valueOf(((EditText) deposit.findViewById(R.id.et_input_amount)).getHint());
        // Passes when the amount hint contains "100", the minimum the stub server provides; the
        // message shows the actual hint.
        assertTrue(hint, hint.contains("100"));
    }

    @Test
    public void verifiedUser_withdraw_opens() throws Exception {
        verify();
        Intent next = open(3);
        assertEquals(CloudWithdrawActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(CloudWithdrawActivity.class, next).setup();
        settle();
    }

    @Test
    public void mineTab_showsTheIdentityEntryUntilTheCheckPasses() throws Exception {
        HuobiMainActivity mine = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.accountKey)).setup().get();
        TextView title = mine.findViewById(R.id.tv_account_title);
        // Waits until the account title shows the stub account, meaning account data has loaded,
        // before the visibility check.
        SignIn.await(() -> CloudServer.account.equals(title.getText().toString()));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_id_verification).getVisibility());

        verify();
        // Builds a new main activity so its status comes from the server after verify(), not from
        // the first screen's state.
        View passed = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.accountKey)).setup().get()
                .findViewById(R.id.rl_id_verification);
        SignIn.await(() -> passed.getVisibility() == View.GONE);
    }
}
