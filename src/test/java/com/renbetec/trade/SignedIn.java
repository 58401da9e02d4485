package com.renbetec.trade;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.HttpClientSetup;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.server.StubServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a new user in through the app's own login, pro-token and cloud-token calls (the server
 * keeps the cloud host's lock orders under the cloud token); lets async work settle.
 */
public final class SignedIn {

    private static int users;

    public static String user(StubServer server) throws Exception {
        ServerUrls.initUrls("www.primary-host.example");
        HttpClientSetup.initClients();
        String email = "trader" + (++users) + "@example.com";
        server.user.addUser(email, Md5Utils.md5WithMotoSalt("pass"), 0);
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", email);
        params.put("password", Md5Utils.md5WithMotoSalt("pass"));
        String ticket = UserCenterRemoteDataSource.getInstance().login(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer()).toBlocking().single().getTicket();
        AccountHelper.getInstance().setUcToken(ticket);
        String token = UserCenterRemoteDataSource.getInstance().requestProToken(ticket)
                .compose(ApiRequestFactory.stringStatusTransformer()).toBlocking().single().getToken();
        AccountHelper.getInstance().setProToken(token);
        AccountHelper.getInstance().setHbcToken(UserCenterRemoteDataSource.getInstance().requestHbcToken(ticket)
                .compose(ApiRequestFactory.ucIntCodeTransformer()).toBlocking().single().getToken());
        // the app was in use a moment ago (a first resume counts the idle time from the last pause)
        com.renbetec.lifecycle.AppLifecycleTracker.getInstance().onActivityPaused(null);
        return token;
    }

    /** Logs out, so later test classes start with no user. */
    public static void signOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
