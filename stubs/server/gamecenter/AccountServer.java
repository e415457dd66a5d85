/*
 * Stand-in for the account servers (no such server is reachable): HTTPS on 127.0.0.1:443, where
 * the test run's hosts file (-Djdk.net.hosts.file) sends account.studio.example and
 * account.gamehub.example. POST /v2/user/register takes a Facebook access token and opens a
 * session, given back as Set-Cookie headers (written with that exact spelling, which the JDK's
 * HttpServer would not keep); POST /v2/user/logout closes the session its cookie names. It makes
 * its own self-signed certificate with the JDK's keytool, and while it runs HttpsURLConnection
 * trusts that certificate.
 */
package server.gamecenter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class AccountServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static KeyStore keyStore;

    private final ServerSocket socket;
    private final SSLSocketFactory previousFactory;
    private final List<GameCenterServer.Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();

    private AccountServer() throws Exception {
        KeyStore keys = keyStore();
        SSLContext serverContext = serverContext();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("account", keys.getCertificate("account"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        socket = serverContext.getServerSocketFactory().createServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443));
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "account-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static AccountServer start() throws Exception {
        return new AccountServer();
    }

    public void stop() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        socket.close();
    }

    public List<GameCenterServer.Request> requests() {
        return requests;
    }

    /** A server-side TLS context with the stand-in's certificate, for each server that answers HTTPS. */
    static SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("account-server", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "account",
                    "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
                    "-dname", "CN=account.studio.example",
                    "-ext", "SAN=dns:account.studio.example,dns:account.gamehub.example,ip:127.0.0.1",
                    "-keystore", file.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = GameCenterServer.read(process.getInputStream());
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            keyStore = store;
        }
        return keyStore;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(5000);
                handle(client);
            } catch (IOException e) {
                // closed, or a client that went away: next one
            }
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH), line.substring(colon + 1).trim());
            }
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] data = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(data, n, length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        String body = new String(data, StandardCharsets.UTF_8);
        String path = requestLine.length > 1 ? requestLine[1] : "";
        String cookie = headers.get("cookie");
        requests.add(new GameCenterServer.Request(path, cookie, body));

        List<String> setCookies = new ArrayList<>();
        JSONObject reply = new JSONObject();
        int status = 200;
        try {
            Map<String, String> form = parseForm(body);
            if ("/v2/user/register".equals(path)) {
                String token = form.get("access_token");
                if (token == null || token.isEmpty() || "null".equals(token)) {
                    reply.put("error_code", "1").put("msg", "no access token");
                } else {
                    Integer userId = users.get(token);
                    if (userId == null) {
                        userId = users.size() + 1;
                        users.put(token, userId);
                    }
                    String sid = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(sid, userId);
                    setCookies.add("sid=" + sid + "; Path=/; HttpOnly");
                    setCookies.add("uid=" + userId + "; Path=/");
                    reply.put("error_code", "0").put("data", new JSONObject().put("user_id", userId)
                            .put("app_id", form.get("app_id")).put("client_id", form.get("client_id")));
                }
            } else if ("/v2/user/logout".equals(path)) {
                String sid = parseCookies(cookie).get("sid");
                if (sid != null && sessions.remove(sid) != null) {
                    reply.put("error_code", "0");
                } else {
                    reply.put("error_code", "2").put("msg", "not logged in");
                }
            } else {
                status = 404;
                reply.put("error_code", "404");
            }
        } catch (Exception e) {
            status = 400;
        }

        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
        head.append("Content-Type: application/json\r\n");
        for (String setCookie : setCookies) {
            head.append("Set-Cookie: ").append(setCookie).append("\r\n");
        }
        head.append("Content-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream os = client.getOutputStream();
        os.write(head.toString().getBytes(StandardCharsets.UTF_8));
        os.write(out);
        os.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        if (header != null) {
            for (String part : header.split(";")) {
                int equals = part.indexOf('=');
                if (equals > 0) {
                    cookies.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
                }
            }
        }
        return cookies;
    }
}
