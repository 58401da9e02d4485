/*
 * Robolectric test of Downloader against a stub server, whose version-detail reply gives the
 * package url and md5. The test first downloads the whole package to a .part path and checks the
 * renamed file and the install intent that serves it. It then resumes from a part holding the
 * first 1000 bytes and checks the joined result. Finally it resumes from a part of zeroes, which
 * fails the md5 check and is deleted.
 */
package com.renbetec.appupgrade.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.renbetec.entity.UpdateResponse;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Okio;

/** The update package from the replacement server: whole, resumed from a range, checked, and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private static StubServer server;
    /**
     * Version details fetched once in start and shared by the test.
     */
    private static UpdateResponse update;

    @BeforeClass
    public static void start() throws Exception {
        server = new StubServer();
        String host = server.start();
        System.setProperty("api.host", host);
        // Fetched with a plain OkHttp call to the version detail path, outside the app's API
        // layer.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("https://" + host + "/-/x/uc/v1/public/tenant/app/version/detail/get").build()).execute()) {
            update = new Gson().fromJson(response.body().string(), UpdateResponse.class);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void resumesAfterThePartAlreadyThereChecksTheWholeAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // where DownloadManager puts it
        File cache = app.getExternalCacheDir();
        File whole = new File(cache, "a.apk.part");
        // Offset 0 asks for the whole file; the package ends up at a.apk, the given path without
        // .part.
        assertTrue(new Downloader().download(update.getUrl(), whole.getPath(), update.getMd5(), 0));
        byte[] apk = Files.readAllBytes(new File(cache, "a.apk").toPath());
        // The stub server's package is 65536 bytes.
        assertEquals(65536, apk.length);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data uri is read through the content resolver and must give the same
        // bytes as the saved file.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, Okio.buffer(Okio.source(in)).readByteArray());
        }

        File part = new File(cache, "b.apk.part");
        // A part holding the first 1000 bytes; passing 1000 resumes from there, and the joined
        // file must equal the whole package.
        Files.write(part.toPath(), Arrays.copyOf(apk, 1000));
        assertTrue(new Downloader().download(update.getUrl(), part.getPath(), update.getMd5(), 1000));
        assertArrayEquals(apk, Files.readAllBytes(new File(cache, "b.apk").toPath()));

        File bad = new File(cache, "c.apk.part");
        // 1000 zero bytes: resuming gives a file whose md5 doesn't match, so download returns
        // false and the part file is removed.
        Files.write(bad.toPath(), new byte[1000]);
        assertFalse(new Downloader().download(update.getUrl(), bad.getPath(), update.getMd5(), 1000));
        assertFalse(bad.exists());
    }
}
