package com.renbetec.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * For tests of any part: a user of the replacement server signed in through the app's own login
 * call, kept the way the login screen keeps it (the ticket as the session, the profile saved).
 * api.host must point at the server before the call.
 */
public final class SignIn {

    private SignIn() {
    }

    public static UserArea.User user(StubServer server, String account) {
        UserArea.User user = server.user.addUser(account, Md5Utils.md5WithMotoSalt("pass-1234"), 0);
        // a login starts logged out: no token of an earlier user is kept
        AccountHelper.getInstance().clearLoginInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", account);
        params.put("password", Md5Utils.md5WithMotoSalt("pass-1234"));
        LoginResult result = UserCenterRemoteDataSource.getInstance().login(params)
                .compose(ApiRequestFactory.<LoginResult>ucIntCodeTransformer()).toBlocking().single();
        AccountHelper.getInstance().setUcToken(result.getTicket());
        AccountHelper.getInstance().saveUserInfo(AccountHelper.getInstance().fetchUserInfo(true).toBlocking().single());
        return user;
    }

    /** Runs the main looper until done holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
