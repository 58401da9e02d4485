package com.renbetec.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.server.StubServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A server for one test class, a signed-in user, waits for the app's io-thread work, rows of a list. */
public final class Screens {

    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("api.host", server.start());
        return server;
    }

    /** A user of the server signed in through the app's own login call, its ticket kept as the session. */
    public static void signIn(StubServer server, String account) {
        server.user.addUser(account, Md5Utils.md5WithMotoSalt("pass-1234"), 0);
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", account);
        params.put("password", Md5Utils.md5WithMotoSalt("pass-1234"));
        LoginResult result = UserCenterRemoteDataSource.getInstance().login(params)
                .compose(ApiRequestFactory.<LoginResult>ucIntCodeTransformer()).toBlocking().single();
        AccountHelper.getInstance().setUcToken(result.getTicket());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps a view the user sees: shown, with a size. */
    public static void tap(View view) {
        org.junit.Assert.assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
