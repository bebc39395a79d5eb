// Part of the stand-in for the servers the app names (see StandInServer): the HTTPS proxy. A CONNECT to
// a host it stands in for ends TLS here, with a key made at start for those hosts, and the plain
// requests go on to a local HTTP server; a CONNECT to any other host is tunnelled to the real one.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Set as the JVM's HTTPS proxy while open. The JVM trusts the made key beside its own CA
 * certificates, so tunnels to other hosts keep their real certificates.
 */
public final class TlsProxy implements AutoCloseable {
    private static final char[] PASSWORD = "standin".toCharArray();

    private final List<String> hosts;
    private final int plainPort;
    private final SSLContext tls;
    private final ServerSocket socket;
    private final SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();

    /** Ends TLS for the hosts (port 443) and passes their requests to the HTTP server on 127.0.0.1:plainPort. */
    public TlsProxy(int plainPort, String... hosts) throws Exception {
        this.hosts = Arrays.asList(hosts);
        this.plainPort = plainPort;
        File javaHome = new File(System.getProperty("java.home"));
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        new ProcessBuilder(new File(javaHome, "bin/keytool").getPath(), "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=" + hosts[0], "-ext", "SAN=dns:" + String.join(",dns:", hosts), "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-validity", "2")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        KeyStore trust = KeyStore.getInstance(new File(javaHome, "lib/security/cacerts"), (char[]) null);
        trust.setCertificateEntry("standin-" + hosts[0], keys.getCertificate("mykey"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon(() -> connect(client));
                } catch (IOException ignored) {
                }
            }
        });
    }

    public int port() {
        return socket.getLocalPort();
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads "CONNECT host:port HTTP/1.1" and its headers, answers 200 and joins the two sides. */
    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c == -1) {
                    throw new IOException("connection closed before the request ended");
                }
                head.append((char) c);
            }
            String target = head.toString().split(" ")[1];
            int colon = target.lastIndexOf(':');
            boolean ends = target.endsWith(":443") && hosts.contains(target.substring(0, colon));
            Socket near = client;
            Socket far;
            if (ends) {
                far = new Socket("127.0.0.1", plainPort);
            } else {
                far = new Socket(Proxy.NO_PROXY);
                far.connect(new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))));
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            if (ends) {
                SSLSocket ended = (SSLSocket) tls.getSocketFactory().createSocket(client, target.substring(0, colon), client.getPort(), true);
                ended.setUseClientMode(false);
                near = ended;
            }
            pump(near.getInputStream(), far.getOutputStream());
            pump(far.getInputStream(), near.getOutputStream());
        } catch (Exception e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        daemon(() -> {
            try (InputStream i = in; OutputStream o = out) {
                i.transferTo(o);
            } catch (IOException ignored) {
            }
        });
    }

    @Override
    public void close() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(before);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        socket.close();
    }
}
