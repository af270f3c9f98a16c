/*
 * The server replacement (a stand-in for the app's backend, which is not here): an HTTPS server on a
 * loopback port, run in the app's JVM. The app reaches it through the JVM's standard proxy settings:
 * start() sets https.proxyHost/https.proxyPort to this server, which answers each CONNECT and then
 * serves TLS for the app's hosts with a certificate whose root is trusted through
 * javax.net.ssl.trustStore. State is held in memory (State), seeded from seed.json beside this file;
 * each part's calls are answered by its own handler file (CoreHandlers, FeedHandlers, ...).
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.GzipSource;

public final class BackendServer {
    /** Answers one call; returns null when the call is not this route's after all. */
    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    private static BackendServer running;

    public final State state;
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Call> answered = new ArrayList<>();

    private BackendServer(State state) {
        this.state = state;
        CoreHandlers.register(this);
        FeedHandlers.register(this);
        DetailHandlers.register(this);
        VideoHandlers.register(this);
        SocialHandlers.register(this);
        NotifyHandlers.register(this);
    }

    /**
     * Adds a route: method ("GET", "POST" or "*") and path (host-free, e.g. /api/584/stream).
     * Returns the handler that an earlier part gave the same route, or null.
     */
    public Handler route(String method, String path, Handler handler) {
        return routes.put(method + " " + path, handler);
    }

    /** The calls answered so far (any status) for method ("*" for any) and host-free path. */
    public List<Call> calls(String method, String path) {
        List<Call> found = new ArrayList<>();
        synchronized (answered) {
            for (Call call : answered) {
                if (call.path.equals(path) && ("*".equals(method) || call.request.getMethod().equals(method))) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /**
     * Starts the server once (per Robolectric sandbox: one a JVM here) and points the JVM at it. A client
     * reads the trust store when it is built, so tests start the server before the app (ServerFirst).
     */
    public static synchronized BackendServer start() throws Exception {
        if (running != null) {
            return running;
        }
        BackendServer backend = new BackendServer(State.load());
        backend.listen();
        running = backend;
        return backend;
    }

    public static synchronized BackendServer get() {
        return running;
    }

    private void listen() throws Exception {
        // The server's TLS is the JDK's own, set up here (a first socket) before Robolectric puts
        // Conscrypt first among the providers: the JDK's TLS classes cannot set up their EC groups on
        // it. Tests start the server before the app (ServerFirst), while no thread of the app runs.
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0)
                .commonName("backend stand-in root").build();
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(root).commonName("apphost.example");
        for (String host : State.HOSTS) {
            leaf.addSubjectAlternativeName(host);
        }
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(leaf.build(), root.certificate()).build();
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(new KeyManager[] {serverCerts.keyManager()}, new TrustManager[] {serverCerts.trustManager()}, null);
        tls.getSocketFactory().createSocket().close();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend-root", root.certificate());
        File trustFile = File.createTempFile("backend-trust", ".p12");
        trustFile.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "backend".toCharArray());
        }

        server.useHttps(tls.getSocketFactory(), true);
        server.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }

            @Override
            public MockResponse peek() {
                // each connection opens with a CONNECT, then turns to TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);

        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "backend");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        System.out.println("server: listening on " + server.getHostName() + ":" + server.getPort()
                + " (https.proxyHost/https.proxyPort point the JVM at it)");
    }

    private MockResponse answer(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
        Call call;
        try {
            call = new Call(this, request);
        } catch (IOException e) {
            return log(request, null, new MockResponse().setResponseCode(400));
        }
        Handler handler = routes.get(request.getMethod() + " " + call.path);
        if (handler == null) {
            handler = routes.get("* " + call.path);
        }
        if (handler == null) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                // a route ending in '/' takes every path below it (e.g. /api/584/article/content/)
                String key = e.getKey();
                String path = key.substring(key.indexOf(' ') + 1);
                boolean methodFits = key.startsWith("* ") || key.startsWith(request.getMethod() + " ");
                if (methodFits && path.endsWith("/") && call.path.startsWith(path)) {
                    handler = e.getValue();
                    break;
                }
            }
        }
        MockResponse response = null;
        try {
            synchronized (state) {
                response = handler == null ? null : handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        if (response == null) {
            response = new MockResponse().setResponseCode(404).setBody("{\"message\":\"error\"}");
        }
        synchronized (answered) {
            answered.add(call);
        }
        return log(request, call, response);
    }

    private MockResponse log(RecordedRequest request, Call call, MockResponse response) {
        String body = call == null || call.body.isEmpty() ? "" : " body=" + abbreviate(call.body);
        System.out.println("server: " + request.getMethod() + " " + request.getHeader("Host")
                + request.getPath() + body + " -> " + response.getStatus());
        return response;
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    /** One request, with its query, body (gunzipped; form fields or JSON) and signed-in user. */
    public static final class Call {
        public final BackendServer backend;
        public final RecordedRequest request;
        public final String host;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final String body;
        public final byte[] bodyBytes;

        Call(BackendServer backend, RecordedRequest request) throws IOException {
            this.backend = backend;
            this.request = request;
            String host = request.getHeader("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String target = request.getPath();
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                parsePairs(target.substring(q + 1), query);
            }
            Buffer raw = request.getBody().clone();
            if ("gzip".equalsIgnoreCase(request.getHeader("Content-Encoding"))) {
                Buffer plain = new Buffer();
                plain.writeAll(new GzipSource(raw));
                raw = plain;
            }
            this.bodyBytes = raw.readByteArray();
            String type = request.getHeader("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            this.body = multipart ? "(" + bodyBytes.length + " bytes of " + type + ")"
                    : new String(bodyBytes, "UTF-8");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(body, form);
            }
        }

        private static void parsePairs(String s, Map<String, String> into) throws IOException {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** A parameter from the query, else the form body. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public long longParam(String name, long otherwise) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? otherwise : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The body as JSON (an empty object when it is none). */
        public JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The bytes of a multipart body's part of this name, or null. */
        public byte[] part(String name) {
            String type = request.getHeader("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
            // ISO-8859-1 keeps one char per byte, so positions in the text are positions in the bytes
            String text = new String(bodyBytes, StandardCharsets.ISO_8859_1);
            int start = 0;
            while ((start = text.indexOf(boundary, start)) >= 0) {
                int headersEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf(boundary, start + boundary.length());
                if (headersEnd < 0 || next < 0) {
                    return null;
                }
                if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                    int end = next - 2; // the part ends with CRLF before the boundary
                    byte[] bytes = new byte[end - (headersEnd + 4)];
                    System.arraycopy(bodyBytes, headersEnd + 4, bytes, 0, bytes.length);
                    return bytes;
                }
                start = next;
            }
            return null;
        }

        public String cookie(String name) {
            for (String header : request.getHeaders().values("Cookie")) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        /** The signed-in user (from the session cookie), or null. */
        public JsonObject user() {
            return backend.state.userForSession(cookie(State.SESSION_COOKIE));
        }

        /** Who posts: the signed-in user's id, else the device id that the app sends. */
        public String actor() {
            JsonObject user = user();
            if (user != null) {
                return "user:" + user.get("user_id").getAsString();
            }
            String device = param("device_id");
            return "device:" + (device == null || device.isEmpty() ? param("openudid") : device);
        }
    }

    /** {message:"success", data} as JSON. */
    public static MockResponse ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "success");
        envelope.add("data", data);
        return json(envelope);
    }

    /** {message:"error", data:{description}} */
    public static MockResponse error(String description) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "error");
        JsonObject data = new JsonObject();
        data.addProperty("description", description);
        envelope.add("data", data);
        return json(envelope);
    }

    public static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    public static MockResponse bytes(String contentType, byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(bytes));
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start();
        System.out.println("server: running; the app's JVM needs -Dhttps.proxyHost="
                + System.getProperty("https.proxyHost") + " -Dhttps.proxyPort="
                + System.getProperty("https.proxyPort") + " -Djavax.net.ssl.trustStore="
                + System.getProperty("javax.net.ssl.trustStore") + " (password backend, type PKCS12)");
        Thread.currentThread().join();
    }
}
