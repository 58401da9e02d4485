package com.renbetec.appupgrade.download;

import com.google.gson.Gson;
import com.renbetec.entity.UpdateResponse;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The update package from the replacement server: whole, resumed from a range, and checked. */
public class DownloaderTest {

    private static StubServer server;
    private static UpdateResponse update;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        server = new StubServer();
        String host = server.start();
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
    public void resumesAfterThePartAlreadyThereAndChecksTheWhole() throws Exception {
        File whole = folder.newFile("a.apk.part");
        assertTrue(new Downloader().download(update.getUrl(), whole.getPath(), update.getMd5(), 0));
        byte[] apk = Files.readAllBytes(new File(folder.getRoot(), "a.apk").toPath());
        assertEquals(65536, apk.length);

        File part = folder.newFile("b.apk.part");
        Files.write(part.toPath(), Arrays.copyOf(apk, 1000));
        assertTrue(new Downloader().download(update.getUrl(), part.getPath(), update.getMd5(), 1000));
        assertArrayEquals(apk, Files.readAllBytes(new File(folder.getRoot(), "b.apk").toPath()));

        File bad = folder.newFile("c.apk.part");
        Files.write(bad.toPath(), new byte[1000]);
        assertFalse(new Downloader().download(update.getUrl(), bad.getPath(), update.getMd5(), 1000));
        assertFalse(bad.exists());
    }
}
