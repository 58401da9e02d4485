package com.renbetec.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.token.ProTokenFetcher;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;
import com.renbetec.trade.bean.TradeType;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the market tests share: a signed-in account, and waiting for the server's answers. */
public final class MarketTests {

    /**
     * A replacement server for one test class (its start points the app's Retrofits and socket
     * client at it).
     */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("api.host", server.start());
        return server;
    }

    /** Signs a new account in through the app's own login calls, as the login screen does. */
    public static UserArea.User signIn(StubServer server, String account) {
        UserArea.User user = server.user.addUser(account, Md5Utils.md5WithMotoSalt("pass"), 0);
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", account);
        params.put("password", Md5Utils.md5WithMotoSalt("pass"));
        LoginResult result = UserCenterRemoteDataSource.getInstance().login(params)
                .compose(ApiRequestFactory.<LoginResult>ucIntCodeTransformer()).toBlocking().single();
        AccountHelper.getInstance().setUcToken(result.getTicket());
        AccountHelper.getInstance().saveUserInfo(AccountHelper.getInstance().fetchUserInfo(true).toBlocking().first());
        new ProTokenFetcher().fetchProToken();
        return user;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * The intent the app's own opener builds for a pair. The opener pauses as the screen comes up;
     * it resumed long before, so its resume's reconnect is not repeated here: the socket the app
     * opened at its start stays the one in use.
     */
    public static Intent opened(String symbol, boolean tradingView, TradeType type) {
        ActivityController<Activity> from = Robolectric.buildActivity(Activity.class).create().start();
        LoginNavigator.openMarket(from.get(), symbol, tradingView, type);
        return shadowOf(from.pause().get()).getNextStartedActivity();
    }
}
