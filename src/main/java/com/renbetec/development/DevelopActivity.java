/*
 * Developer screen that opens a test WebSocket when its button is pressed and logs each socket
 * event into a scrolling text view. onCreate binds the views and creates the log buffer, and
 * onResume then sets the button's click listener. Each connect replaces the client and the socket,
 * then sends one subscription message. Listener callbacks append to the shared buffer and post its
 * whole text to the UI thread. onDestroy cancels the last socket. Two other buttons open the
 * event-log and switcher screens.
 */
package com.renbetec.development;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.network.HttpClientFactory;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.SystemProps;
import com.renbetec.constants.ApiConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

// 开发功能入口
public class DevelopActivity extends BaseCoreActivity {

    private Button testButton;
    private TextView domainView;
    private TextView contentView;
    private ScrollView scrollView;

    private WebSocket webSocket;

    private OkHttpClient httpClient;

    /**
     * Format string with one %s slot for the host name; onCreate assigns the same text again.
     */
    private String wsUrlTemplate = "wss://%s/-/s/hbcloud/ws";

    /**
     * A null context does nothing. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
     * because Android requires a new task when startActivity is called from outside an Activity.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, DevelopActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_development);
        bindViews();

        wsUrlTemplate = "wss://%s/-/s/hbcloud/ws";

        // The buffer is created before onResume sets the click listener, so appendLog never runs
        // before it exists.
        logBuffer = new StringBuffer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume, and each time it replaces the previous one.
        testButton.setOnClickListener(v -> connectWebSocket());
    }

    @Override
    protected void onDestroy() {
        // cancel drops the connection at once, without a closing handshake.
        if (webSocket != null) {
            webSocket.cancel();
        }
        super.onDestroy();
    }

    private void bindViews() {
        scrollView = findViewById(R.id.develop_scrollview);
        testButton = findViewById(R.id.test_ws);
        domainView = findViewById(R.id.test_domain);
        contentView = findViewById(R.id.test_content);
        findViewById(R.id.develop_event_log).setOnClickListener(v -> startActivity(new Intent(this, StatisticsCacheActivity.class)));
        findViewById(R.id.develop_switchers).setOnClickListener(v -> startActivity(new Intent(this, SwitcherManagerActivity.class)));
    }

    /**
     * StringBuffer is synchronized, so appends from OkHttp's callback thread and toString calls
     * stay consistent.
     */
    private StringBuffer logBuffer;

    /**
     * The buffer is never trimmed, so it grows with every event, and each call redraws the full
     * text and scrolls to the bottom.
     */
    private void appendLog(final String log) {
        logBuffer.append(log + "\n");
        runOnUiThread(() -> {
            contentView.setText(logBuffer.toString());
            scrollView.fullScroll(View.FOCUS_DOWN);
        });
    }

    private void connectWebSocket() {
        // Every click cancels the previous socket, then builds a new client and socket and
        // overwrites both fields.
        if (webSocket != null) {
            webSocket.cancel();
        }
        httpClient = HttpClientFactory.createClientBuilder(true).build();

        String host;
        final Request request;
        // With SystemProps allowed, the host (the api.host setting, else the fixed one) is put
        // into wsUrlTemplate. Otherwise MARKET_WS_URL is used as the whole URL and is also what
        // domainView shows.
        if (SystemProps.isAllowed()) {
            host = SystemProps.apiHost("www.lowlatency.example");
            request = new Request.Builder().url(String.format(wsUrlTemplate, host)).build();
        } else {
            host = ApiConstants.MARKET_WS_URL;
            request = new Request.Builder().url(host).build();
        }
        domainView.setText(host);

        // The connection is made asynchronously, and the callbacks arrive off the main thread,
        // which is why appendLog posts its UI work with runOnUiThread.
        webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                appendLog("onOpen");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                appendLog("onMessage" + text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                // Binary frames are read as gzip-compressed UTF-8 text. readLine drops the line
                // breaks, so a payload with several lines is joined with no separator. A frame
                // that is not valid gzip throws an IOException, which is logged, and nothing is
                // appended.
                try (GZIPInputStream gis = new GZIPInputStream(
                            new ByteArrayInputStream(bytes.toByteArray()));
                     BufferedReader bf = new BufferedReader(
                            new InputStreamReader(gis, "UTF-8"))) {
                    String line;
                    StringBuffer rsp = new StringBuffer();
                    while ((line = bf.readLine()) != null) {
                        rsp.append(line);
                    }
                    appendLog("onMessage" + rsp.toString());
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                appendLog("onClosing");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                appendLog("onClosed");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Only the word onFailure is logged; the throwable and the response are not shown.
                appendLog("onFailure");
            }
        });
        // This is sent right after newWebSocket, before onOpen. OkHttp queues it until the
        // handshake completes, and if the connection fails it is never sent.
        webSocket.send("{\"sub\":\"market.overview\"}");
    }
}
