package com.jalvanex.qiyubrowser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local HTTP server on 127.0.0.1 for tests. It is also set as the JVM's HTTP proxy, so the fixed
 * host names in the app's code reach it unchanged. Replies are keyed by "host/path", or by
 * "host/path?query" to match that exact raw query first; each request is recorded with its body.
 */
public final class TestServer implements AutoCloseable {

    /** One recorded request. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String uri, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers;

        Reply(int status, String type, byte[] body, Map<String, String> headers) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    /**
     * Concurrent maps and lists, because the server's threads read replies and add requests while
     * the test thread changes or reads them.
     */
    private final Map<String, Reply> replies = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        // Port 0 takes any free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // These properties are JVM-wide and cover plain http only. An empty nonProxyHosts also
        // sends localhost and 127.* through the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL of this server itself, e.g. for files a page links to. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Answers requests for "host/path" (e.g. "sync.example/sync/bookmark.aspx"). */
    public TestServer reply(String hostAndPath, int status, String type, byte[] body) {
        return reply(hostAndPath, status, type, body, Map.of());
    }

    /** As above, with extra response headers (e.g. "Last-Modified"). */
    public TestServer reply(String hostAndPath, int status, String type, byte[] body, Map<String, String> headers) {
        replies.put(hostAndPath, new Reply(status, type, body, headers));
        return this;
    }

    public TestServer reply(String hostAndPath, String type, String body) {
        return reply(hostAndPath, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The whole request body is read before responding, so it can be recorded.
        byte[] body = exchange.getRequestBody().readAllBytes();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        // A request through the HTTP proxy names its whole URL; one through TlsProxy's tunnel only its path.
        String scheme = exchange.getRequestURI().isAbsolute() ? "http://" : "https://";
        requests.add(new Request(exchange.getRequestMethod(), scheme + host + exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()),
                exchange.getRequestHeaders(), body));
        // The port is stripped from Host, e.g. "config.example:8080" plus "/qiyu/a.json" gives
        // "config.example/qiyu/a.json". Keys use the decoded path but the raw query.
        String key = host.replaceFirst(":\\d+$", "") + path;
        Reply reply = replies.get(key + "?" + exchange.getRequestURI().getRawQuery());
        if (reply == null) {
            reply = replies.get(key);
        }
        if (reply == null) {
            // Any unmatched request gets a 404 with an empty body.
            reply = new Reply(404, "text/plain", new byte[0], Map.of());
        }
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        // Content-Type is set after the extra headers, so it overrides one given there.
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        // -1 sends no body; a length of 0 would mean chunked encoding.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    @Override
    public void close() {
        // Later code connects directly again. Values set before this server are not brought back.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        // stop(0) does not wait for exchanges still in progress.
        server.stop(0);
    }
}
