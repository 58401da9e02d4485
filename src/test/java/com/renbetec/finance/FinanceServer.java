package com.renbetec.finance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.lifecycle.AppLifecycleTracker;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.utils.ContextUtils;
import com.renbetec.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The replacement server of one test class, with the app's services pointed at it. */
final class FinanceServer {

    static StubServer server;

    static void start() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    /** Signs a new user in through the app's login call; the server keeps its balances under the pro token, its name. */
    static void signIn(String user) {
        server.user.addUser(user, "secret", 0);
        LoginResult login = UserCenterRemoteDataSource.getInstance().login(RequestParams.create()
                .put("login_name", user).put("password", "secret").getParams())
                .compose(ApiRequestFactory.<LoginResult>ucIntCodeTransformer()).toBlocking().single();
        AccountHelper.getInstance().setUcToken(login.getTicket());
        AccountHelper.getInstance().setProToken(user);
        // the app was in use a moment ago (an hour idle since the last pause asks for a new login)
        AppLifecycleTracker.getInstance().onActivityPaused(null);
        AppLifecycleTracker.getInstance().resetSession();
        // the currency and symbol lists the app loads at start
        CurrencyConfigHelper.fetchProCurrencies(true, ContextUtils.getLanguage()).toBlocking().single();
        SymbolHelper.fetchSymbols(true).toBlocking().single();
    }

    /** Runs the main looper until the condition holds (5 s at most) and returns it. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static void stop() throws Exception {
        // the coin detail reloads its balance about 1, 2 and 3 s after a change
        // (CurrencyDetailPresenter.scheduleBalanceRefresh): signed out, a late reload's token error
        // would sign out the user of the next class
        Thread.sleep(3500);
        System.clearProperty("api.host");
        server.stop();
        StubServer.forgetAppServices();
        AccountHelper.getInstance().clearLoginInfo();
    }
}
