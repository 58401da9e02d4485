// Stand-in for the app's server: the replacement server that answers the app on loopback.
package com.renbetec.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * One HTTPS server on a free loopback port. REST paths are routed to the handlers that the areas
 * (one class per area: market, cloud, ...) register; a path ending in "/ws" is the websocket.
 * Every answer is computed from the request and the in-memory state seeded from seed.json.
 * <p>
 * An area adds an endpoint with {@code server.get("v1/some/path", req -> StubServer.intStatus(..))}
 * (the path as the app's Retrofit interface writes it: relative to its base URL, or absolute with
 * a leading "/"), and a websocket channel with {@code server.socket.channel(..)} / {@code request(..)}.
 */
public class StubServer extends Dispatcher {

    /** A REST handler: the answer to one request. */
    public interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    /** An area of the server: registers its endpoints and channels. */
    public interface Area {
        void register(StubServer server);
    }

    private static HeldCertificate certificate;

    public final JSONObject seed;
    public final MarketState market;
    public final Ledger ledger = new Ledger(this);
    public final SocketHub socket;
    public final UserArea user = new UserArea();
    public final FinanceArea finance = new FinanceArea();
    public final KycArea kyc = new KycArea();
    public final TradeArea trade = new TradeArea();

    private final MockWebServer web = new MockWebServer();
    private final Map<String, Handler> routes = new HashMap<>();
    /** The pictures uploaded (name -> bytes), served at /image?name= on this server. */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public StubServer() {
        seed = loadSeed();
        market = new MarketState(seed);
        socket = new SocketHub(market);
        for (Area area : new Area[]{new CloudArea(), new MarketArea(), user, trade,
                finance, new OtcArea(), kyc}) {
            area.register(this);
        }
        get("/image", req -> {
            String name = req.param("name", "");
            String type = URLConnection.guessContentTypeFromName(name);
            return images.containsKey(name) ? new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
                    .setBody(new Buffer().write(images.get(name))) : new MockResponse().setResponseCode(404);
        });
        web.setDispatcher(this);
    }

    /** Keeps the file part of a multipart upload: its address on this server, or null when the request has none. */
    public synchronized String keepImage(Req req) {
        String type = req.raw.getHeader("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(req.bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (file.find() && part.endsWith("\r\n")) {
                int dot = file.group(1).lastIndexOf('.');
                String name = (images.size() + 1) + (dot < 0 ? "" : file.group(1).substring(dot));
                images.put(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return req.origin() + "/image?name=" + name;
            }
        }
        return null;
    }

    public void get(String path, Handler handler) {
        routes.put("GET " + path, handler);
    }

    public void post(String path, Handler handler) {
        routes.put("POST " + path, handler);
    }

    /** Starts on a free loopback port and returns "127.0.0.1:port", the value of api.host. */
    public String start() throws IOException {
        trustInThisJvm();
        web.useHttps(new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build().sslSocketFactory(), false);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        socket.start();
        forgetAppServices();
        pointAppSocketHere();
        return "127.0.0.1:" + web.getPort();
    }

    /** The app's one socket client keeps the URL of its first connect: its next connect comes here. */
    private void pointAppSocketHere() {
        try {
            Object client = Class.forName("com.renbetec.websocket.SocketManager").getMethod("getInstance").invoke(null);
            if (client != null) {
                java.lang.reflect.Field url = client.getClass().getDeclaredField("url");
                url.setAccessible(true);
                url.set(client, "wss://127.0.0.1:" + web.getPort() + "/-/s/hbcloud/ws");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app builds each Retrofit once per process, for the api.host of that time: a new server drops them. */
    public static void forgetAppServices() {
        try {
            java.lang.reflect.Field cache = Class.forName("com.renbetec.baselib.network.ServiceFactory").getDeclaredField("retrofitCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Number of requests (REST and websocket upgrades) served so far. */
    public int requestCount() {
        return web.getRequestCount();
    }

    public void stop() throws IOException {
        socket.stop();
        web.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Req req = new Req(this, request);
        if (req.path.endsWith("/ws")) {
            return socket.upgrade();
        }
        Handler handler = routes.get(request.getMethod() + " " + req.path);
        if (handler == null) {
            handler = routes.get(request.getMethod() + " " + req.relativePath);
        }
        if (handler == null) {
            // a numeric path segment matches a path registered with "{id}" there
            handler = routes.get(request.getMethod() + " " + req.relativePath.replaceAll("/\\d+(?=/|$)", "/{id}"));
        }
        if (handler == null) {
            return new MockResponse().setResponseCode(404).setBody("no such path: " + req.path);
        }
        try {
            // one request at a time: a handler changes the state another one is writing out
            synchronized (routes) {
                return handler.handle(req);
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The envelope of int-status answers (status/code 200, message, data). */
    public static MockResponse intStatus(Object data) {
        JSONObject body = new JSONObject(true);
        body.put("status", 200);
        body.put("code", 200);
        body.put("success", true);
        body.put("message", "success");
        body.put("data", data);
        return json(body);
    }

    /** The envelope of string-status answers (status "ok", data). */
    public static MockResponse stringStatus(Object data) {
        JSONObject body = new JSONObject(true);
        body.put("status", "ok");
        body.put("data", data);
        return json(body);
    }

    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8")
                .setBody(JSON.toJSONString(body));
    }

    /**
     * Makes this JVM's default TLS trust (the trust store OkHttp's default clients read, and the
     * default SSLContext) accept the server's certificate for 127.0.0.1 and localhost.
     */
    public static synchronized void trustInThisJvm() {
        if (certificate != null) {
            return;
        }
        // One certificate per JVM: a test sandbox of its own (another graphics mode ...) loads
        // this class again, and the default trust it sets is the JVM's.
        try {
            String pem = System.getProperty("stub.server.certificate");
            if (pem != null) {
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
                certificate = new HeldCertificate(new KeyPair(cert.getPublicKey(), KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(System.getProperty("stub.server.key"))))), cert);
                return;
            }
            certificate = new HeldCertificate.Builder()
                    .commonName("127.0.0.1")
                    .addSubjectAlternativeName("127.0.0.1")
                    .addSubjectAlternativeName("localhost")
                    .build();
            System.setProperty("stub.server.certificate", certificate.certificatePem());
            System.setProperty("stub.server.key", Base64.getEncoder().encodeToString(certificate.keyPair().getPrivate().getEncoded()));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("stub-server", certificate.certificate());
            File file = File.createTempFile("stub-server-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            SSLContext.setDefault(new HandshakeCertificates.Builder()
                    .addTrustedCertificate(certificate.certificate()).build().sslContext());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject loadSeed() {
        File file = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found: " + file.getAbsolutePath(), e);
        }
    }

    /** A request as the handlers see it: path, query and form parameters, body. */
    public static class Req {
        public final StubServer server;
        public final RecordedRequest raw;
        public final String path;
        /** The path after the service prefix "/-/x/key/" or "/-/s/key/". */
        public final String relativePath;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        public final byte[] bytes;

        Req(StubServer server, RecordedRequest raw) {
            this.server = server;
            this.raw = raw;
            String target = raw.getPath();
            int q = target.indexOf('?');
            path = q < 0 ? target : target.substring(0, q);
            relativePath = path.matches("/-/[xs]/[^/]+/.*") ? path.replaceFirst("/-/[xs]/[^/]+/", "") : path;
            if (q >= 0) {
                parse(target.substring(q + 1));
            }
            bytes = raw.getBody().readByteArray();
            body = new String(bytes, StandardCharsets.UTF_8);
            String type = raw.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body);
            } else if (body.startsWith("{")) {
                JSONObject json = JSON.parseObject(body);
                for (String key : json.keySet()) {
                    params.put(key, json.getString(key));
                }
            }
        }

        private void parse(String query) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        /** "https://host:port" of this server as the request reached it (its Host header, or HTTP/2's :authority). */
        public String origin() {
            String host = raw.getHeader("Host") != null ? raw.getHeader("Host") : raw.getHeader(":authority");
            return "https://" + (host != null ? host : raw.getRequestUrl().host() + ":" + raw.getRequestUrl().port());
        }

        public String param(String name, String def) {
            String value = params.get(name);
            return value == null ? def : value;
        }

        public List<String> list(String name) {
            List<String> values = new ArrayList<>();
            for (String v : param(name, "").split(",")) {
                if (!v.trim().isEmpty()) values.add(v.trim());
            }
            return values;
        }
    }

    /** Runs the server alone until killed; prints the value for api.host. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        System.out.println("api.host=" + server.start());
        Thread.currentThread().join();
    }
}
