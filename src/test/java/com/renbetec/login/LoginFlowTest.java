/*
 * Checks the login screen end to end under Robolectric against a StubServer, starting from
 * LoginNavigator.routeLogin so the screen receives the caller's target. Each test adds its own
 * account on the server and submits through the screen's fields. It then waits with await until
 * the login activity finishes and reads AccountHelper for the stored login. The login is cleared
 * before and after each test, because AccountHelper keeps it across tests in one process. The
 * lost-session test listens on the default EventBus through onTokenError, and registers only
 * around the call that should fail.
 */
package com.renbetec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.renbetec.login.SignIn.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.server.StubServer;
import com.renbetec.view.CommonCaptchaDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Login from the app's own opener (LoginNavigator.routeLogin) against the replacement server:
 * password, image captcha after a refused password, the second-factor sheet, and the logout that
 * a lost session brings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private static StubServer server;
    /**
     * Filled by onTokenError while this instance is registered on the event bus.
     */
    private final List<TokenErrorEvent> tokenErrors = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void loggedOut() {
        // Starts each test logged out, whatever an earlier test left behind.
        AccountHelper.getInstance().clearLoginInfo();
    }

    /** The caller asks for a login; the login screen opens with the caller's target. */
    private static UserLoginActivity openLogin(Intent target) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // routeLogin returns true when it opens a login screen, and the started intent carries the
        // target on to that screen.
        assertTrue(LoginNavigator.getInstance().routeLogin(caller, new JumpTarget(target, null)));
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(UserLoginActivity.class, started).setup().get();
    }

    private static void submit(UserLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account_edit)).setText(account);
        ((EditText) login.findViewById(R.id.login_psw_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** No login is left to the tests that follow in this process. */
    @After
    public void logOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    @Test
    public void passwordLogin_storesTheLogin_andReturnsToTheCaller() {
        server.user.addUser("login@example.com", Md5Utils.md5WithMotoSalt("pass-1"), 0);
        // The target's action is what the login screen should start once the user is logged in.
        UserLoginActivity login = openLogin(new Intent(TabKeys.accountKey));

        submit(login, "login@example.com", "pass-1");
        // The login activity finishing marks the end of the login request.
        await(login::isFinishing);

        assertTrue(AccountHelper.getInstance().isLogin());
        // The stored user id must be the one the server gave the account.
        assertEquals(server.user.users.get("login@example.com").uid, AccountHelper.getInstance().getUserId());
        assertEquals(TabKeys.accountKey, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedPassword_bringsTheImageCaptcha_whoseCodeLogsIn() {
        server.user.addUser("captcha@example.com", Md5Utils.md5WithMotoSalt("pass-2"), 0);
        UserLoginActivity login = openLogin(null);

        submit(login, "captcha@example.com", "wrong");
        // Waits until the refusal has been handled: either the button is disabled or the server
        // has counted a failed login.
        await(() -> !login.findViewById(R.id.login_btn).isEnabled() || server.user.users.get("captcha@example.com").failedLogins > 0);
        assertFalse(AccountHelper.getInstance().isLogin());

        submit(login, "captcha@example.com", "pass-2");
        // After a refusal, even the right password is first met with the image captcha.
        await(() -> ShadowDialog.getLatestDialog() instanceof CommonCaptchaDialog && ShadowDialog.getLatestDialog().isShowing());
        CommonCaptchaDialog dialog = (CommonCaptchaDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getImageView().getDrawable());
        // The server keeps the code of the last captcha it drew, so the test types that code.
        dialog.getCaptchaEdit().setText(server.user.lastCaptcha);
        dialog.getRightBtn().performClick();
        await(login::isFinishing);

        assertTrue(AccountHelper.getInstance().isLogin());
    }

    @Test
    public void emailSecondFactor_isAskedInTheSheet_andItsCodeLogsIn() {
        // This account is added with a different last argument, and with it the password alone
        // opens the sheet instead of logging in.
        server.user.addUser("2fa@example.com", Md5Utils.md5WithMotoSalt("pass-3"), 3);
        UserLoginActivity login = openLogin(null);

        submit(login, "2fa@example.com", "pass-3");
        await(() -> login.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null);
        SecurityStrategyBottomMenuFragment sheet =
                (SecurityStrategyBottomMenuFragment) login.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        // No login is stored until the sheet's code has been checked.
        assertFalse(AccountHelper.getInstance().isLogin());

        sheet.getView().findViewById(R.id.tv_email_send).performClick();
        // The code exists only once the send button's request has reached the server.
        await(() -> server.user.codeFor("LOGIN", "2fa@example.com") != null);
        ((EditText) sheet.getView().findViewById(R.id.et_email_input)).setText(server.user.codeFor("LOGIN", "2fa@example.com"));
        sheet.getView().findViewById(R.id.btn_action).performClick();
        await(login::isFinishing);

        assertTrue(AccountHelper.getInstance().isLogin());
    }

    @Subscribe
    public void onTokenError(TokenErrorEvent event) {
        tokenErrors.add(event);
    }

    @Test
    public void lostSession_logsOut_andTellsTheScreens() {
        // Signs the account in through the server, so a real session exists before it is broken.
        SignIn.user(server, "lost@example.com");
        assertTrue(AccountHelper.getInstance().isLogin());
        EventBus.getDefault().register(this);

        // Replaces the session token with one the server does not know, so the next user-info
        // request fails.
        AccountHelper.getInstance().setUcToken("expired-ticket");
        // onErrorReturn turns the failure into null so toBlocking does not throw; the logout comes
        // from the failure itself.
        AccountHelper.getInstance().fetchUserInfo(true).onErrorReturn(e -> null).toBlocking().single();
        // The event can arrive after the call returns, so the test waits for it before
        // unregistering.
        await(() -> !tokenErrors.isEmpty());
        EventBus.getDefault().unregister(this);

        assertFalse(AccountHelper.getInstance().isLogin());
        // The event carries the error code the server sent back.
        assertEquals("512", tokenErrors.get(0).getErrCode());
    }
}
