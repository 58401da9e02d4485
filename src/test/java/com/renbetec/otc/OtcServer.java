package com.renbetec.otc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.lifecycle.AppLifecycleTracker;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * A replacement server for one test class, and the signed-in user of the OTC screens.
 */
public final class OtcServer {

    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        System.setProperty("api.host", server.start());
        return server;
    }

    /** Signs out and stops the server: the next test classes start logged out. */
    public static void stop(StubServer server) throws Exception {
        AccountHelper.getInstance().clearLoginInfo();
        server.stop();
    }

    /** Signs the class's user in through the app's user-center login, keeping its tickets as the login screen does. */
    public static void signIn(StubServer server) {
        if (!server.user.users.containsKey("otc@example.com")) {
            server.user.addUser("otc@example.com", Md5Utils.md5WithMotoSalt("otc-pass1"), 0);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("login_name", "otc@example.com");
        params.put("password", Md5Utils.md5WithMotoSalt("otc-pass1"));
        String ticket = UserCenterRemoteDataSource.getInstance().login(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer()).toBlocking().single().getTicket();
        AccountHelper.getInstance().setUcToken(ticket);
        // the pro host's token of the same login (some OTC screens ask through the pro host)
        AccountHelper.getInstance().setProToken(UserCenterRemoteDataSource.getInstance().requestProToken(ticket)
                .compose(ApiRequestFactory.stringStatusTransformer()).toBlocking().single().getToken());
        // the login screen pauses as it leaves; its session starts now (no relogin for idleness)
        AppLifecycleTracker.getInstance().onActivityPaused(null);
        AppLifecycleTracker.getInstance().resetSession();
    }

    /** Lets the calls on background threads answer and the main thread run what they post. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small PNG picture, as a photo the user picks. */
    static File photo(File dir) throws IOException {
        File photo = new File(dir, "photo.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOQm/AfK2IYWhIAr+9rQUHkcqkAAAAASUVORK5CYII="));
        return photo;
    }
}
