/*
 * Robolectric tests of the web page screen and the news channel screen against a stub server. Each
 * test builds the activity from an intent with url and, optionally, isauth, then reads from the
 * shadow web view what was loaded and with which headers. A signed-in user gets the login cookie
 * and, once the page finishes, a javascript call carrying the token; a guest on an auth page is
 * sent away before anything loads. The last test points the app at a built APK file and checks the
 * answer to a certificate error after the dialog is confirmed.
 */
package com.renbetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.http.SslCertificate;
import android.os.Looper;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.constants.ApiConstants;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The web page screen (GET in the app's language, a signed-in user's token and cookie) and the news channel on this server. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Screens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void aPageLoadsInTheAppsLanguage() {
        // Built from api.host, which Screens.startServer set to the stub server's address.
        String url = "https://" + System.getProperty("api.host") + "/about/law/";
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "Legal");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The load carries the Accept-Language header that LocaleManager has stored.
        assertEquals(LocaleManager.getInstance().getStoredHeader(), shadowOf(page).getLastAdditionalHttpHeaders().get("Accept-Language"));
    }

    @Test
    public void aPageForSignedInUsersSendsAGuestToLoginFirst() {
        Intent intent = new Intent().putExtra("url", "https://" + System.getProperty("api.host") + "/user/").putExtra("isauth", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // With isauth set and no token, the screen finishes, starts another screen, and its web
        // view never loads a url.
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aSignedInUsersTokenIsHandedToTheAppsPages() {
        // Adds the user to the server and logs in through the app's own call; the returned ticket
        // becomes the token.
        Screens.signIn(server, "web@example.org");
        try {
            // BASE_URL is used here, and the cookie is then looked up on
            // ApiConstants.COOKIE_DOMAIN.
            String url = ApiConstants.BASE_URL + "about/law/";
            Intent intent = new Intent().putExtra("url", url).putExtra("isauth", true);
            WebView page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webview);
            assertEquals(url, shadowOf(page).getLastLoadedUrl());
            // the session cookie of the login goes with the page
            String cookies = CookieManager.getInstance().getCookie(ApiConstants.COOKIE_DOMAIN);
            assertTrue(cookies, cookies.contains("HB-UC-TOKEN=" + AccountHelper.getInstance().getUcToken()));
            // Calls the client's onPageFinished directly; it answers by loading a javascript url
            // that hands the token to the page.
            shadowOf(page).getWebViewClient().onPageFinished(page, url);
            assertEquals("javascript:appTokenCallback('" + AccountHelper.getInstance().getUcToken() + "')", shadowOf(page).getLastLoadedUrl());
        } finally {
            // The token is cleared so that later tests in the class run as a guest.
            AccountHelper.getInstance().setUcToken("");
        }
    }

    @Test
    public void theNewsChannelLoadsTheServersInformationPage() {
        ChannelInfoActivity activity = Robolectric.buildActivity(ChannelInfoActivity.class).setup().get();
        String loaded = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded url is INFO_CHANNEL_URL plus a query, and that constant resolves to the stub
        // server's /information/ page.
        assertTrue(loaded, loaded.startsWith(ApiConstants.INFO_CHANNEL_URL + "?"));
        assertTrue(loaded, loaded.startsWith("https://" + System.getProperty("api.host") + "/information/"));
    }

    @Test
    public void aCertificateErrorOnTheStoreBuildIsNotPassedOnConfirm() throws Exception {
        // the store build: an APK whose signing block names the GooglePlayAndroid channel
        byte[] channel = "{\"channel\":\"GooglePlayAndroid\"}".getBytes(StandardCharsets.UTF_8);
        // 12 covers the 8-byte entry length and the 4-byte id before the channel; 24 covers the
        // closing size long and the 16-byte string. With the 31-byte JSON this gives 67.
        long blockSize = 12 + channel.length + 24;
        // Adds room for the leading size long and 22 trailing bytes: 67 + 8 + 22 = 97 bytes,
        // little-endian as the writes need.
        ByteBuffer apk = ByteBuffer.allocate((int) blockSize + 8 + 22).order(ByteOrder.LITTLE_ENDIAN);
        // The block is written from offset 0 and ends at 75. In the 22 bytes that follow, the
        // second-to-last field, blockSize + 8, holds that end offset.
        apk.putLong(blockSize).putLong(4 + channel.length).putInt(0x71777777).put(channel)
                .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x06054b50).putLong(0).putInt(0).putInt((int) blockSize + 8).putShort((short) 0);
        // Written to a temporary file, which is then set as the app's APK path.
        File file = File.createTempFile("store", ".apk");
        Files.write(file.toPath(), apk.array());
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        String sourceDir = info.sourceDir;
        // The app's sourceDir now names the built file, so the screen sees the store build's
        // channel; the finally block restores the real path.
        info.sourceDir = file.getPath();
        try {
            String url = "https://" + System.getProperty("api.host") + "/about/law/";
            WebView page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get().findViewById(R.id.webview);
            String[] answer = new String[1];
            // The handler records which answer the screen gives; the error carries no certificate.
            shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
                @Override
                public void proceed() {
                    answer[0] = "proceed";
                }

                @Override
                public void cancel() {
                    answer[0] = "cancel";
                }
            }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
            // Confirms the dialog, then idles the looper so the answer reaches the handler.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Even after the user confirms, the store build cancels rather than proceeds.
            assertEquals("cancel", answer[0]);
        } finally {
            info.sourceDir = sourceDir;
        }
    }
}
