/*
 * Walks the sign-up and password-reset screens under Robolectric against a StubServer, reading
 * each one-time code from the server so the code the test types is the one the server issued. The
 * helper next() chains the screens: it waits until the current activity has recorded a start,
 * checks the started class and builds that activity from the intent. Each flow is proven at the
 * end by the password stored in the server's user table, in the app's hashed form.
 */
package com.renbetec.login;

import static com.renbetec.login.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.ui.ForgetPasswordActivity;
import com.renbetec.login.ui.SetForgetPswActivity;
import com.renbetec.login.ui.SetRegisterPswActivity;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.login.ui.UserRegisterActivity;
import com.renbetec.login.ui.VerifyCodeActivity;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-up in three screens and the password reset in two, from the login screen's links, against
 * the one-time codes the replacement server sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupFlowTest {

    /**
     * Started once per class; its user store issues the codes and holds the accounts that are
     * created.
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

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A one-slot array, because the lambda can only write through an effectively final holder.
        Intent[] started = new Intent[1];
        // Polls until a start is recorded, so clicks whose request runs in the background have
        // time to finish.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    @Test
    public void register_sendsACode_verifiesIt_andSetsThePassword() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // After this call, the login screen starts the register screen, which next() waits for.
        login.onAgreementLoaded(null);
        UserRegisterActivity register = next(login, UserRegisterActivity.class);

        ((EditText) register.findViewById(R.id.register_account_edit)).setText("new@example.com");
        register.findViewById(R.id.register_next_btn).performClick();
        VerifyCodeActivity verify = next(register, VerifyCodeActivity.class);

        ((EditText) verify.findViewById(R.id.verify_code_edit)).setText(server.user.codeFor("REGISTER", "new@example.com"));
        SetRegisterPswActivity password = next(verify, SetRegisterPswActivity.class);

        ((EditText) password.findViewById(R.id.set_psw_edit)).setText("Secret-123");
        ((EditText) password.findViewById(R.id.set_psw_edit1)).setText("Secret-123");
        ((CheckBox) password.findViewById(R.id.set_psw_checkbox)).setChecked(true);
        // Both fields match and the checkbox is ticked before submitting.
        password.findViewById(R.id.set_psw_btn).performClick();
        // A successful sign-up returns to the login screen.
        next(password, UserLoginActivity.class);

        // The stored password must equal the hash the app computes from the typed one.
        assertEquals(Md5Utils.md5WithMotoSalt("Secret-123"), server.user.users.get("new@example.com").password);
    }

    @Test
    public void wrongRegisterCode_staysOnTheCodeScreen() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.onAgreementLoaded(null);
        UserRegisterActivity register = next(login, UserRegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_account_edit)).setText("typo@example.com");
        register.findViewById(R.id.register_next_btn).performClick();
        VerifyCodeActivity verify = next(register, VerifyCodeActivity.class);

        String code = server.user.codeFor("REGISTER", "typo@example.com");
        ((EditText) verify.findViewById(R.id.verify_code_edit)).setText("000000".equals(code) ? "111111" : "000000");
        // No start is expected, so there is no event to wait for; 800 ms of wall-clock time gives
        // any verification request time to come back.
        long settled = System.currentTimeMillis() + 800;
        await(() -> System.currentTimeMillis() > settled);

        assertNull(shadowOf(verify).getNextStartedActivity());
        // No account was created for the address.
        assertNull(server.user.users.get("typo@example.com"));
    }

    @Test
    public void forgotPassword_checksTheEmailCode_andSetsTheNewPassword() {
        // The account exists up front, with its old password hashed as the app hashes it.
        server.user.addUser("forgot@example.com", Md5Utils.md5WithMotoSalt("old-pass"), 0);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_psw).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);

        ((EditText) forget.findViewById(R.id.forget_psw_account_edit)).setText("forgot@example.com");
        forget.findViewById(R.id.forget_psw_next_btn).performClick();
        // The verification sheet is only added after the server answers, so the test waits for its
        // tag.
        await(() -> forget.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null);
        SecurityStrategyBottomMenuFragment sheet =
                (SecurityStrategyBottomMenuFragment) forget.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        sheet.getView().findViewById(R.id.tv_email_send).performClick();
        // Waits until the server has issued the reset code before reading it.
        await(() -> server.user.codeFor("RESET_PASSWORD", "forgot@example.com") != null);
        ((EditText) sheet.getView().findViewById(R.id.et_email_input)).setText(server.user.codeFor("RESET_PASSWORD", "forgot@example.com"));
        sheet.getView().findViewById(R.id.btn_action).performClick();
        SetForgetPswActivity reset = next(forget, SetForgetPswActivity.class);
        // The reset screen receives a reset_token extra once the code has been verified.
        assertNotNull(reset.getIntent().getStringExtra("reset_token"));

        ((EditText) reset.findViewById(R.id.reset_psw_edit)).setText("New-pass-9");
        ((EditText) reset.findViewById(R.id.reset_psw_confirm_edit)).setText("New-pass-9");
        reset.findViewById(R.id.reset_psw_submit).performClick();
        next(reset, UserLoginActivity.class);

        assertEquals(Md5Utils.md5WithMotoSalt("New-pass-9"), server.user.users.get("forgot@example.com").password);
    }
}
