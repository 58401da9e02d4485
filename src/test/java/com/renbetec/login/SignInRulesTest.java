/*
 * Drives the user-center sign-in calls against a stub server started once for the class, and
 * asserts what each step returns or refuses. Each request gets a freshly built service from uc().
 * login() adds captcha fields only when a key is given, and refusal() turns an expected failure
 * into its error code. Each test adds its own account, and the shared login state is cleared after
 * every test.
 */
package com.renbetec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;


import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.usercenter.data.source.remote.UserCenterService;
import com.renbetec.baselib.network.HttpClientFactory;
import com.renbetec.baselib.network.interceptor.UserAgentInterceptor;
import com.renbetec.network.OtcHttpLayerTest;
import com.renbetec.network.interceptor.CommonInterceptor;
import com.renbetec.network.interceptor.UserCenterInterceptor;
import com.renbetec.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The user center's sign-in rules as the app's own client meets them on the replacement server:
 * a wrong password is refused and brings the captcha, the second factor is checked, and the
 * session is the login's ticket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OtcHttpLayerTest.App.class)
public class SignInRulesTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // The address returned by start() is set as the api.host property before any test builds a
        // client.
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Cleared before stopping, so test classes run later in the same JVM do not see a stopped
        // server's address.
        System.clearProperty("api.host");
        server.stop();
    }

    /**
     * Runs for every request: it sets the primary host, registers a new "user_center" client with
     * the user-center, common and user-agent interceptors, and then asks ServiceFactory for the
     * service.
     */
    private static UserCenterService uc() {
        ServerUrls.initUrls("www.primary-host.example");
        HttpClientFactory.registerClient("user_center", HttpClientFactory.createLoggingClientBuilder(true)
                .addInterceptor(new UserCenterInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build());
        return ServiceFactory.userCenterService(UserCenterService.class);
    }

    private static LoginResult login(String account, String password, String captchaKey, String captcha) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", account);
        // Hashed the same way as the password stored with addUser, so only the right password
        // matches.
        params.put("password", Md5Utils.md5WithMotoSalt(password));
        // Without a key, no captcha field is sent at all; with a key, the code is sent as given.
        if (captchaKey != null) {
            params.put("captcha_key", captchaKey);
            params.put("captcha_code", captcha);
        }
        // toBlocking().single() waits on this thread for the one result; a refusal is expected to
        // surface here as the exception that refusal() catches.
        return uc().login(params).compose(ServiceFactory.<LoginResult>ucIntCodeTransformer()).toBlocking().single();
    }

    /**
     * If call succeeds, fail() throws an AssertionError, so the null is never returned; exceptions
     * of any other type pass through to the test.
     */
    private static String refusal(Runnable call) {
        try {
            call.run();
            fail();
            return null;
        } catch (APIStatusErrorException e) {
            return e.getErrCode();
        }
    }

    /** No login is left to the tests that follow in this process. */
    @After
    public void logOut() {
        // AccountHelper is one instance for the whole process, so a token set here would otherwise
        // reach later tests.
        AccountHelper.getInstance().clearLoginInfo();
    }

    @Test
    public void wrongPassword_isRefused_andTheNextLoginNeedsTheCaptcha() {
        server.user.addUser("a@example.com", Md5Utils.md5WithMotoSalt("right-pass"), 0);

        // The order matters: this wrong password turns the captcha on, so the right password sent
        // next without a captcha is refused with a different code.
        assertEquals("1002", refusal(() -> login("a@example.com", "wrong-pass", null, null)));
        assertEquals(1, uc().getCaptchaStatus("a@example.com", 2).toBlocking().single().getData().getRisk());
        assertEquals("1003", refusal(() -> login("a@example.com", "right-pass", null, null)));

        // The key comes from a captcha request, and the code to type is read from the stub's
        // lastCaptcha rather than from the image.
        String key = uc().getImageCaptcha().toBlocking().single().getData().getKey();
        assertNotNull(login("a@example.com", "right-pass", key, server.user.lastCaptcha).getTicket());
    }

    @Test
    public void smsSecondFactor_isChecked() {
        // The third addUser argument comes back from login as the verify type, so this login stops
        // at a second step instead of returning a ticket.
        server.user.addUser("b@example.com", Md5Utils.md5WithMotoSalt("pass"), 3);
        LoginResult step = login("b@example.com", "pass", null, null);
        assertEquals(3, step.getVerify_type());

        Map<String, Object> send = new HashMap<>();
        send.put("use_type", "LOGIN");
        send.put("token", step.getToken());
        uc().sendEmailCode(send).toBlocking().single();
        Map<String, Object> verify = new HashMap<>(send);
        // Picks a code that cannot match the one issued: "111111" if the stub holds "000000",
        // otherwise "000000". For example, an issued "482913" gets "000000".
        verify.put("email_code", "000000".equals(server.user.codeFor("LOGIN", "b@example.com")) ? "111111" : "000000");
        assertEquals("1012", refusal(() -> uc().loginVerify(verify)
                .compose(ServiceFactory.<LoginResult>ucIntCodeTransformer()).toBlocking().single()));

        // A new code is requested after the refusal and read back from the stub, so the value sent
        // is the code the stub holds last.
        uc().sendEmailCode(send).toBlocking().single();
        verify.put("email_code", server.user.codeFor("LOGIN", "b@example.com"));
        assertNotNull(uc().loginVerify(verify).compose(ServiceFactory.<LoginResult>ucIntCodeTransformer())
                .toBlocking().single().getTicket());
    }

    @Test
    public void session_isTheLoginTicket_andAnUnknownOneIsRefused() {
        server.user.addUser("c@example.com", Md5Utils.md5WithMotoSalt("pass"), 0);
        AccountHelper.getInstance().setUcToken(login("c@example.com", "pass", null, null).getTicket());
        assertEquals("c@example.com", AccountHelper.getInstance().fetchUserInfo(true).toBlocking().single().getEmail());

        // A token the stub never issued must be refused, not answered with some account.
        AccountHelper.getInstance().setUcToken("expired-ticket");
        assertEquals("512", refusal(() -> AccountHelper.getInstance().fetchUserInfo(true).toBlocking().single()));
    }
}
