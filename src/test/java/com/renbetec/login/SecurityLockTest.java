/*
 * Tests the gesture and fingerprint locks under Robolectric against a StubServer. LoginNavigator
 * picks the screen a login or relogin opens from settings stored in the user_config preferences: a
 * stored gesture leads to the gesture check, and the fingerprint flag leads to the fingerprint
 * login. The password login is opened when no gesture is stored and the fingerprint flag is off.
 * The fingerprint tests drive Robolectric's shadow FingerprintManager to enrol a finger and make
 * the next read succeed or fail. These settings and the login persist across tests in one process,
 * so logOut() resets all three after each test.
 */
package com.renbetec.login;

import static com.renbetec.activity.Screens.tap;
import static com.renbetec.login.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.ui.SecuritySetActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.nav.LoginTypeChecker;
import com.renbetec.login.ui.FingerprintLoginActivity;
import com.renbetec.login.ui.NinePointSetActivity;
import com.renbetec.login.ui.SecurityVerificationActivity;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.server.StubServer;
import com.renbetec.utils.SecurityVerificationHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The gesture lock set up from the security settings, and the screens the login navigator opens
 * before the password login: the gesture check and the fingerprint login.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityLockTest {

    /**
     * Started once per class and shared by all the tests.
     */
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

    /**
     * Asks for a login on behalf of a fresh caller with an account-tab target, and returns the
     * intent of the screen the navigator chose.
     */
    private static Intent routeLogin() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginNavigator.getInstance().routeLogin(caller, new JumpTarget(new Intent(TabKeys.accountKey), null));
        return shadowOf(caller).getNextStartedActivity();
    }

    /** The device has a finger enrolled. */
    private static ShadowFingerprintManager enrolFinger() {
        // Three settings make the device count as fingerprint-capable: the system feature,
        // detected hardware and one enrolled fingerprint.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        return finger;
    }


    /** No login, gesture or fingerprint setting is left to the tests that follow in this process. */
    @After
    public void logOut() {
        AccountHelper.getInstance().clearLoginInfo();
        // An empty gesture key and a false fingerprint flag make the navigator skip both locks.
        PrefUtil.putString("user_config", SecurityVerificationHelper.GESTURE_KEY, "");
        PrefUtil.putBoolean("user_config", LoginTypeChecker.PREF_FINGERPRINT, false);
    }

    @Test
    public void gestureSetInSecuritySettings_isAskedAtTheRelogin_andResumesTheSession() {
        SignIn.user(server, "gesture@example.com");
        SecuritySetActivity settings = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
        settings.findViewById(R.id.account_security_gesture_row).performClick();
        NinePointSetActivity setUp = Robolectric.buildActivity(NinePointSetActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // Drawn in order: a four-point pattern, then 012345, then a different pattern that leaves
        // the screen open, then 012345 again, after which set-up finishes.
        setUp.drawComplete("0124");
        setUp.drawComplete("012345");
        setUp.drawComplete("012543");
        assertFalse(setUp.isFinishing());
        setUp.drawComplete("012345");
        assertTrue(setUp.isFinishing());

        Activity idle = Robolectric.buildActivity(Activity.class).setup().get();
        // relogin from an idle screen drops the login and, because a gesture is stored, opens the
        // gesture check instead of the password login.
        LoginNavigator.getInstance().relogin(idle, new JumpTarget(new Intent(TabKeys.accountKey), null));
        assertFalse(AccountHelper.getInstance().isLogin());
        Intent opened = shadowOf(idle).getNextStartedActivity();
        assertEquals(SecurityVerificationActivity.class.getName(), opened.getComponent().getClassName());
        SecurityVerificationActivity check = Robolectric.buildActivity(SecurityVerificationActivity.class, opened).setup().get();
        // A wrong pattern leaves the check open, while the pattern set above ends it.
        check.drawComplete("543210");
        assertFalse(check.isFinishing());
        check.drawComplete("012345");
        // The check does not necessarily finish at once, so the test waits for it.
        await(check::isFinishing);
        // The session comes back for the same account without a password, and the target is then
        // started.
        assertTrue(AccountHelper.getInstance().isLogin());
        assertEquals("gesture@example.com", AccountHelper.getInstance().getAccount());
        assertEquals(TabKeys.accountKey, shadowOf(check).getNextStartedActivity().getAction());
    }

    @Test
    public void fingerprintLogin_withoutAFinger_fallsBackToThePasswordLogin() {
        // Fingerprint login is switched on, but no finger is enrolled on the device.
        AccountHelper.getInstance().clearLoginInfo();
        PrefUtil.putBoolean("user_config", LoginTypeChecker.PREF_FINGERPRINT, true);
        Intent opened = routeLogin();
        assertEquals(FingerprintLoginActivity.class.getName(), opened.getComponent().getClassName());

        FingerprintLoginActivity fingerprint = Robolectric.buildActivity(FingerprintLoginActivity.class, opened).setup().get();
        // With no finger to read, the screen finishes on its own.
        await(fingerprint::isFinishing);
        Intent next = shadowOf(fingerprint).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // The password login receives the original target under the target extra.
        assertTrue(next.hasExtra("target"));
    }

    @Test
    public void fingerprintAtTheRelogin_resumesTheKeptSession_andOpensTheTarget() {
        SignIn.user(server, "finger@example.com");
        PrefUtil.putBoolean("user_config", LoginTypeChecker.PREF_FINGERPRINT, true);
        ShadowFingerprintManager finger = enrolFinger();

        Activity idle = Robolectric.buildActivity(Activity.class).setup().get();
        // relogin drops the login; with the fingerprint flag set, it opens the fingerprint screen.
        LoginNavigator.getInstance().relogin(idle, new JumpTarget(new Intent(TabKeys.accountKey), null));
        assertFalse(AccountHelper.getInstance().isLogin());
        FingerprintLoginActivity fingerprint = Robolectric.buildActivity(FingerprintLoginActivity.class,
                shadowOf(idle).getNextStartedActivity()).setup().get();
        // Reports a successful read to the callback the screen registered.
        finger.authenticationSucceeds();
        await(fingerprint::isFinishing);

        assertTrue(AccountHelper.getInstance().isLogin());
        assertEquals("finger@example.com", AccountHelper.getInstance().getAccount());
        Intent next = shadowOf(fingerprint).getNextStartedActivity();
        // The started intent names the account-tab action rather than a class, so it is resolved
        // through the package manager to check which activity it reaches.
        assertEquals(HuobiMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void fingerprintRowInSecuritySettings_turnsTheFingerprintLoginOnAndOff() {
        SignIn.user(server, "row@example.com");
        SecuritySetActivity noFinger = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
        // The row stays hidden until fingerprint hardware and a finger are set up.
        assertFalse(noFinger.findViewById(R.id.account_security_fingerprint_row).isShown());

        enrolFinger();
        // A new settings screen is built so the row is read with the finger now enrolled.
        SecuritySetActivity settings = Robolectric.buildActivity(SecuritySetActivity.class).setup().get();
        TextView state = settings.findViewById(R.id.account_security_fingerprint_value);
        assertEquals(settings.getString(R.string.account_security_off), state.getText().toString());
        // tap() turns the fingerprint login on, and the state text follows.
        tap(settings.findViewById(R.id.account_security_fingerprint_row));
        assertEquals(settings.getString(R.string.account_security_on), state.getText().toString());
        // Logging out shows that logins are now routed to the fingerprint screen.
        AccountHelper.getInstance().clearLoginInfo();
        assertEquals(FingerprintLoginActivity.class.getName(), routeLogin().getComponent().getClassName());

        // Tapping again turns it off, and logins go back to the password screen.
        tap(settings.findViewById(R.id.account_security_fingerprint_row));
        assertEquals(settings.getString(R.string.account_security_off), state.getText().toString());
        assertEquals(UserLoginActivity.class.getName(), routeLogin().getComponent().getClassName());
    }

    @Test
    public void fingerprintNotRecognised_asksToTryAgain() {
        AccountHelper.getInstance().clearLoginInfo();
        PrefUtil.putBoolean("user_config", LoginTypeChecker.PREF_FINGERPRINT, true);
        ShadowFingerprintManager finger = enrolFinger();
        FingerprintLoginActivity fingerprint = Robolectric.buildActivity(FingerprintLoginActivity.class, routeLogin()).setup().get();

        // A failed read posts a toast; idling the main looper lets the toast show before its
        // message is read.
        finger.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fingerprint.getString(R.string.account_fingerprint_not_recognized),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        // The screen stays open for another try.
        assertFalse(fingerprint.isFinishing());
    }
}
