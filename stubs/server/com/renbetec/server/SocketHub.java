// Stand-in for the app's server: the websocket of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

/**
 * The websocket in the app's framing: every server frame is gzip-compressed JSON. Clients send
 * {"sub":ch}, {"unsub":ch}, {"req":ch,...}, {"ping":n} and {"pong":n}; the server acks subs, answers
 * reqs with {"rep":ch,"status":"ok","data":..}, pushes {"ch":ch,"ts":..,"tick"|"data":..} for every
 * subscription once a second (after a market tick) and pings every five seconds.
 */
public class SocketHub {

    /** Computes the payload of a channel or request from its name's groups and the message. */
    public interface Topic {
        Object data(Matcher name, JSONObject message);
    }

    private static class Channel {
        final String field;
        final Topic topic;

        Channel(String field, Topic topic) {
            this.field = field;
            this.topic = topic;
        }
    }

    private final MarketState market;
    private final Map<Pattern, Channel> channels = new ConcurrentHashMap<>();
    private final Map<Pattern, Topic> requests = new ConcurrentHashMap<>();
    private final Set<Session> sessions = new CopyOnWriteArraySet<>();
    private final AtomicInteger opened = new AtomicInteger();
    private ScheduledExecutorService timer;

    SocketHub(MarketState market) {
        this.market = market;
    }

    /** A channel clients subscribe to; pushes carry the payload under {@code field}. */
    public void channel(String regex, String field, Topic topic) {
        channels.put(Pattern.compile(regex), new Channel(field, topic));
    }

    /** A request channel; the reply carries the payload under "data". */
    public void request(String regex, Topic topic) {
        requests.put(Pattern.compile(regex), topic);
    }

    /** Number of websocket connections opened so far. */
    public int openedConnections() {
        return opened.get();
    }

    /** Closes every open connection from the server's side ("going away"). */
    public void dropAll() {
        for (Session s : sessions) {
            sessions.remove(s);
            s.socket.close(1001, "going away");
        }
    }

    void start() {
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-server-socket");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(() -> {
            market.tick();
            for (Session s : sessions) {
                for (String ch : s.subscriptions) {
                    s.push(ch);
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(() -> {
            for (Session s : sessions) {
                s.send(new JSONObject().fluentPut("ping", System.currentTimeMillis()));
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        dropAll();
    }

    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new Session());
    }

    private class Session extends WebSocketListener {
        WebSocket socket;
        final Set<String> subscriptions = new CopyOnWriteArraySet<>();

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            opened.incrementAndGet();
            sessions.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONObject msg = JSON.parseObject(text);
            long ts = System.currentTimeMillis();
            if (msg.containsKey("ping")) {
                send(new JSONObject().fluentPut("pong", msg.get("ping")));
            } else if (msg.containsKey("sub")) {
                String ch = msg.getString("sub");
                if (!known(ch)) {
                    send(error(msg, "invalid topic " + ch));
                    return;
                }
                subscriptions.add(ch);
                send(new JSONObject(true).fluentPut("id", msg.get("id")).fluentPut("status", "ok")
                        .fluentPut("subbed", ch).fluentPut("ts", ts));
                push(ch);
            } else if (msg.containsKey("unsub")) {
                String ch = msg.getString("unsub");
                subscriptions.remove(ch);
                send(new JSONObject(true).fluentPut("id", msg.get("id")).fluentPut("status", "ok")
                        .fluentPut("unsubbed", ch).fluentPut("ts", ts));
            } else if (msg.containsKey("req")) {
                String ch = msg.getString("req");
                for (Map.Entry<Pattern, Topic> e : requests.entrySet()) {
                    Matcher m = e.getKey().matcher(ch);
                    if (m.matches()) {
                        Object data = e.getValue().data(m, msg);
                        if (data == null) {
                            send(error(msg, "unknown symbol in " + ch));
                        } else {
                            send(new JSONObject(true).fluentPut("rep", ch).fluentPut("status", "ok")
                                    .fluentPut("id", msg.get("id")).fluentPut("ts", ts).fluentPut("data", data));
                        }
                        return;
                    }
                }
                send(error(msg, "invalid topic " + ch));
            }
            // {"pong":n} needs no answer
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sessions.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sessions.remove(this);
        }

        private JSONObject error(JSONObject msg, String text) {
            return new JSONObject(true).fluentPut("id", msg.get("id")).fluentPut("status", "error")
                    .fluentPut("err-code", "bad-request").fluentPut("err-msg", text)
                    .fluentPut("ts", System.currentTimeMillis());
        }

        private boolean known(String ch) {
            for (Pattern p : channels.keySet()) {
                if (p.matcher(ch).matches()) {
                    return true;
                }
            }
            return false;
        }

        void push(String ch) {
            for (Map.Entry<Pattern, Channel> e : channels.entrySet()) {
                Matcher m = e.getKey().matcher(ch);
                if (m.matches()) {
                    Object data = e.getValue().topic.data(m, null);
                    if (data != null) {
                        send(new JSONObject(true).fluentPut("ch", ch).fluentPut("ts", System.currentTimeMillis())
                                .fluentPut(e.getValue().field, data));
                    }
                    return;
                }
            }
        }

        void send(JSONObject json) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (socket != null) {
                socket.send(ByteString.of(bytes.toByteArray()));
            }
        }
    }
}
