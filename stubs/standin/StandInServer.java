// Stand-in for the servers the app names, which can't be had here: bookmark sync, the account (sign-in)
// and feedback SOAP services, update info, cloud navigation data, hot words, air quality and search
// suggestions. One local HTTP server, set as the JVM's HTTP proxy (TlsProxy is the HTTPS one), so no
// URL in the app changes. It answers from the files in stubs/standin/data/ and keeps what is uploaded
// under target/standin/; a request for any other host goes on to the real host without the proxy.
package standin;

import com.jalvanex.qiyubrowser.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Data files (stubs/standin/data/): accounts.txt (user name, password, user id, nick name, tab
 * separated), hotwords.json, aqi.txt (city, AQI, quality), words.txt (suggestions), qiyu/ (update
 * info and the build it names), nav/ (navigation data, sent encrypted with the file's time as
 * Last-Modified).
 */
public final class StandInServer implements AutoCloseable {
    public static final File DATA = new File("stubs/standin/data");
    private static final File RUN = new File("target/standin");
    private static final String JSON = "application/json; charset=utf-8";
    private static final Set<String> HOP_HEADERS = Set.of("host", "connection", "proxy-connection", "keep-alive",
            "transfer-encoding", "content-length");

    private final HttpServer server;
    private final TlsProxy tls;

    /** Starts the server and sets it as the JVM's HTTP and HTTPS proxy. */
    public StandInServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(run -> {
            Thread thread = new Thread(run);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        tls = new TlsProxy(server.getAddress().getPort(), "m.baidu.com", "sync.example", "my.account-service.example",
                "feedback.example");
    }

    public String address() {
        return "HTTP proxy 127.0.0.1:" + server.getAddress().getPort() + ", HTTPS proxy 127.0.0.1:" + tls.port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (hostHeader.replaceFirst(":\\d+$", "")) {
                case "sync.example":
                    sync(exchange, query, body);
                    break;
                case "my.account-service.example":
                    account(exchange, path, body);
                    break;
                case "feedback.example":
                    feedback(exchange, path, body);
                    break;
                case "config.example":
                    File file = new File(DATA, path);
                    send(exchange, file.isFile() ? 200 : 404, path.endsWith(".json") ? JSON
                            : "application/vnd.android.package-archive", file.isFile() ? Files.readAllBytes(file.toPath()) : null);
                    break;
                case "data.browser.example":
                    navigation(exchange, new File(DATA, path));
                    break;
                case "api.browser.example":
                    send(exchange, 200, JSON, Files.readAllBytes(new File(DATA, "hotwords.json").toPath()));
                    break;
                case "api.aqi-provider.example":
                    airQuality(exchange, path);
                    break;
                case "m.baidu.com":
                    suggestions(exchange, query.getOrDefault("wd", ""));
                    break;
                default:
                    forward(exchange, hostHeader, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", null);
        } finally {
            exchange.close();
        }
    }

    /** Bookmark sync: one stored zip and version per user id and platform f. */
    private synchronized void sync(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
        String name = "sync/" + query.get("id") + "_" + query.get("f");
        File zip = new File(RUN, name + ".zip");
        File versionFile = new File(RUN, name + ".version");
        long version = versionFile.exists() ? Long.parseLong(Files.readString(versionFile.toPath()).trim()) : 0;
        switch (query.getOrDefault("a", "")) {
            case "upload":
                zip.getParentFile().mkdirs();
                Files.write(zip.toPath(), filePart(body, exchange.getRequestHeaders().getFirst("Content-Type")));
                Files.writeString(versionFile.toPath(), String.valueOf(++version));
                // falls through: the reply carries the new version
            case "newver":
                send(exchange, 200, JSON, ("{\"succeed\":1,\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
                break;
            case "get":
                send(exchange, zip.exists() ? 200 : 404, "application/zip", zip.exists() ? Files.readAllBytes(zip.toPath()) : null);
                break;
            default:
                send(exchange, 404, "text/plain", null);
        }
    }

    /** The bytes of the one file in a multipart/form-data body. */
    private static byte[] filePart(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9), start);
        return Arrays.copyOfRange(body, start, end);
    }

    /**
     * The sign-in service: L checks the user and password in userHash against accounts.txt, G answers
     * that account's user info. Only the SOAP service is here: anything else (an avatar) is a 404.
     */
    private void account(HttpExchange exchange, String path, byte[] body) throws Exception {
        if (!path.equals("/api/User.asmx")) {
            send(exchange, 404, "text/plain", null);
            return;
        }
        Document request = xml(body);
        String method = request.getElementsByTagName("userHash").item(0).getParentNode().getNodeName();
        String[] hash = new String(CryptoUtils.decrypt(text(request, "userHash").getBytes(StandardCharsets.UTF_8),
                "<USER_HASH_KEY>"), StandardCharsets.UTF_8).split("\f");
        String[] account = null;
        for (String line : lines("accounts.txt")) {
            String[] fields = line.split("\t");
            if (fields.length == 4 && hash.length == 2 && fields[0].equals(hash[0]) && CryptoUtils.md5(fields[1]).equals(hash[1])) {
                account = fields;
            }
        }
        String result;
        if (method.equals("L")) {
            result = account != null ? "<a>1</a><b>ok</b>" : "<a>0</a><b>用户名或密码错误</b>";
        } else {
            result = account == null ? "" : "<UserID>" + escape(account[2]) + "</UserID><UserName>" + escape(account[0])
                    + "</UserName><NickName>" + escape(account[3]) + "</NickName><IsVerify>1</IsVerify><M>false</M>";
        }
        soap(exchange, "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result
                + "</" + method + "Result></" + method + "Response>");
    }

    /** SaveSuggestion: appends the message to target/standin/feedback.txt and answers its number. */
    private synchronized void feedback(HttpExchange exchange, String path, byte[] body) throws Exception {
        if (!path.equals("/fankui/fankui.asmx")) {
            send(exchange, 404, "text/plain", null);
            return;
        }
        Document request = xml(body);
        File file = new File(RUN, "feedback.txt");
        int id = file.exists() ? Files.readAllLines(file.toPath()).size() + 1 : 1;
        StringBuilder entry = new StringBuilder().append(id).append('\t').append(Instant.now());
        for (String name : new String[]{"Contact", "Device", "os", "ver", "client", "rmuser", "Content"}) {
            entry.append('\t').append(text(request, name).replaceAll("\\s+", " "));
        }
        RUN.mkdirs();
        Files.writeString(file.toPath(), entry.append('\n'), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        soap(exchange, "<SaveSuggestionResponse xmlns=\"http://feedback.example/\"><SaveSuggestionResult>id=" + id
                + ";</SaveSuggestionResult></SaveSuggestionResponse>");
    }

    /** A navigation data file, encrypted as the app decrypts it, with the file's time as Last-Modified. */
    private static void navigation(HttpExchange exchange, File file) throws Exception {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", null);
            return;
        }
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
        send(exchange, 200, "text/plain", CryptoUtils.encrypt(Files.readString(file.toPath()), "KEY_HERE")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** /api/xzs/aqi/citys/{city}.json from aqi.txt; a city it does not have is a 404. */
    private static void airQuality(HttpExchange exchange, String path) throws Exception {
        String city = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
        for (String line : lines("aqi.txt")) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && fields[0].equals(city)) {
                JSONObject reply = new JSONObject().put("aqi", Integer.parseInt(fields[1])).put("quality", fields[2]);
                send(exchange, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", null);
    }

    /** [query, [the words of words.txt that contain it]]. */
    private static void suggestions(HttpExchange exchange, String query) throws Exception {
        List<String> found = new ArrayList<>();
        for (String word : lines("words.txt")) {
            if (!query.isEmpty() && word.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                found.add(word);
            }
        }
        send(exchange, 200, JSON, new JSONArray().put(query).put(new JSONArray(found)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Passes the request on to the real host, without the proxy. */
    private static void forward(HttpExchange exchange, String hostHeader, byte[] body) throws IOException {
        URI uri = exchange.getRequestURI();
        HttpURLConnection connection;
        int status;
        try {
            connection = (HttpURLConnection) new URL("http://" + hostHeader + uri.getRawPath()
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection(Proxy.NO_PROXY);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(exchange.getRequestMethod());
            exchange.getRequestHeaders().forEach((name, values) -> {
                if (!HOP_HEADERS.contains(name.toLowerCase(Locale.ROOT))) {
                    values.forEach(value -> connection.addRequestProperty(name, value));
                }
            });
            if (body.length > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            send(exchange, 502, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        connection.getHeaderFields().forEach((name, values) -> {
            if (name != null && !HOP_HEADERS.contains(name.toLowerCase(Locale.ROOT))) {
                exchange.getResponseHeaders().put(name, values);
            }
        });
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        long length = connection.getContentLengthLong();
        if (in == null || length == 0 || exchange.getRequestMethod().equals("HEAD") || status == 204 || status == 304) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, Math.max(length, 0));
        try (InputStream from = in; OutputStream to = exchange.getResponseBody()) {
            from.transferTo(to);
        }
    }

    private static void soap(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/xml; charset=utf-8", ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The lines of a data file, without blank ones and "#" comments. */
    private static List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, name).toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static Document xml(byte[] body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    /** The text of the first element with that name, or "" when there is none. */
    private static String text(Document document, String name) {
        Node node = document.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void close() throws IOException {
        tls.close();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
