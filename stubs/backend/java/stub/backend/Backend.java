/*
 * Stand-in for the vendor's backend servers (game, account, payment, report, captcha and image hosts):
 * an in-memory HTTPS server on 127.0.0.1:443 (-Dbackend.address may name another loopback address). The code's own host names reach it through the JVM hosts
 * file (stubs/hosts) and the trust store the build makes (stubs/backend/make-certificate.sh). Each
 * area's paths are answered by one class of this package (GROUPS), from the request and the state it
 * keeps in memory.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** The classes that register each area's paths (a static {@code register()} each). */
    private static final String[] GROUPS = {
            "stub.backend.ImageRoutes",
            "stub.backend.ReportRoutes",
            "stub.backend.CaptchaRoutes",
            "stub.backend.MasterRoutes",
            "stub.backend.MasterLibRoutes",
            "stub.backend.PlatformRoutes",
            "stub.backend.PlatformPopupRoutes",
    };

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private static final Map<String, Route> exact = new ConcurrentHashMap<>();
    private static final Map<String, Route> prefixes = new ConcurrentHashMap<>();
    /** path → host → route, for the paths one area answers on its own hosts */
    private static final Map<String, Map<String, Route>> hosted = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private Backend() {
    }

    /** Answers {@code path} exactly. */
    public static void route(String path, Route route) {
        exact.put(path, route);
    }

    /**
     * Answers {@code path} when the call's host is one of {@code hosts}; a call to another host goes to
     * the route {@link #route(String, Route)} registered for the path (404 if none).
     */
    public static void route(List<String> hosts, String path, Route route) {
        Map<String, Route> byHost = hosted.computeIfAbsent(path, k -> new ConcurrentHashMap<>());
        for (String host : hosts) {
            byHost.put(host, route);
        }
    }

    /** Answers every path that starts with {@code prefix}. */
    public static void routePrefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            for (String group : GROUPS) {
                Class.forName(group).getMethod("register").invoke(null);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] password = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            https.createContext("/", Backend::serve);
            https.start();
            server = https;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private static void serve(HttpExchange exchange) {
        Reply reply;
        try {
            Call call = new Call(exchange);
            Map<String, Route> byHost = hosted.get(call.path);
            Route route = byHost == null ? null : byHost.get(call.host);
            if (route == null) {
                route = exact.get(call.path);
            }
            if (route == null) {
                String best = null;
                for (String prefix : prefixes.keySet()) {
                    if (call.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                route = best == null ? null : prefixes.get(best);
            }
            reply = route == null ? Reply.status(404) : route.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** One request: method, host, path, headers, body, and its parameters from the query, a form or a JSON body. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final byte[] body;
        private final HttpExchange exchange;
        private final Map<String, String> params = new LinkedHashMap<>();
        private JSONObject json;

        Call(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                body = buf.toByteArray();
            }
            parseForm(exchange.getRequestURI().getRawQuery());
            String text = text().trim();
            if (text.startsWith("{")) {
                try {
                    json = JSON.parseObject(text);
                    for (Map.Entry<String, Object> e : json.entrySet()) {
                        params.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                    }
                } catch (Exception notJson) {
                    json = null;
                }
            } else if (text.contains("=")) {
                parseForm(text);
            }
        }

        private void parseForm(String form) throws Exception {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or null when the body is not a JSON object. */
        public JSONObject json() {
            return json;
        }

        /** A parameter from the query, the form body or the top level of a JSON body; "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public Map<String, String> params() {
            return params;
        }
    }

    /** One answer: status, content type, body and any other headers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            String text = value instanceof String ? (String) value : JSON.toJSONString(value);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String value) {
            return new Reply(200, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }

        /** This answer with the header added. */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
