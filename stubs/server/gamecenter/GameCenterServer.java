/*
 * Stand-in for the game-center server (no such server is reachable): a JDK HttpServer on
 * 127.0.0.1 that answers the invite API, POST <gameId>/invite/get and <gameId>/invite/report with
 * JSON bodies, and serves the H5 page at /index.html, which the game center loads only over HTTPS
 * (a second port, with AccountServer's self-signed certificate). An invited client counts once per
 * inviter. The code reaches it through the cloud values that cloudValues() gives.
 */
package server.gamecenter;

import com.jalnenor.SylatecCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameCenterServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String path;
        public final String cookie;
        public final String body;

        public Request(String path, String cookie, String body) {
            this.path = path;
            this.cookie = cookie;
            this.body = body;
        }
    }

    private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>Game center</title></head>\n"
            + "<body><h1>Game center</h1><p id=\"entry\"></p><p id=\"coins\"></p>\n<script>\n"
            + "var calls = {}, next = 0;\n"
            + "function call(action, args, done) { var id = 'cb' + (next++); calls[id] = done;"
            + " GameBridge.exec('GamePlugin', action, JSON.stringify(args || {}), id); }\n"
            + "window.onBridgeResult = function (id, status, message, keep) {"
            + " var done = calls[id]; if (!keep) delete calls[id]; if (done) done(status, message); };\n"
            + "function show() { document.getElementById('entry').textContent = 'tab '"
            + " + localStorage.getItem('tab_index') + ' from ' + localStorage.getItem('from');"
            + " call('getCoins', {}, function (status, coins) {"
            + " document.getElementById('coins').textContent = coins + ' coins'; }); }\n"
            + "window.addEventListener('load', function () { setTimeout(show, 500); });\n"
            + "</script></body></html>\n";

    private final HttpServer server;
    private final HttpsServer pages;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    // "<gameId>/<inviter clientId>" -> the clients it invited
    private final Map<String, Set<String>> invites = new ConcurrentHashMap<>();

    private GameCenterServer() throws Exception {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", handler);
        server.start();
        pages = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pages.setHttpsConfigurator(new HttpsConfigurator(AccountServer.serverContext()));
        pages.createContext("/", handler);
        pages.start();
    }

    public static GameCenterServer start() throws Exception {
        return new GameCenterServer();
    }

    public void stop() {
        server.stop(0);
        pages.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String pageUrl() {
        return "https://127.0.0.1:" + pages.getAddress().getPort() + "/index.html";
    }

    /** The game center's cloud values that point it here: the API base (key "") and the page. */
    public Map<String, String> cloudValues() {
        Map<String, String> values = new HashMap<>();
        values.put("", baseUrl());
        values.put(SylatecCloud.SYLATEC_GAMECENTER_H5_LINKS, pageUrl());
        return values;
    }

    public List<Request> requests() {
        return requests;
    }

    /** Records that inviter brought invited into the game, as a report does. Returns the inviter's count. */
    public int addInvite(String gameId, String inviter, String invited) {
        Set<String> clients = invites.computeIfAbsent(gameId + "/" + inviter,
                k -> ConcurrentHashMap.<String>newKeySet());
        clients.add(invited);
        return clients.size();
    }

    private int inviteCount(String gameId, String inviter) {
        Set<String> clients = invites.get(gameId + "/" + inviter);
        return clients == null ? 0 : clients.size();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(new Request(path, exchange.getRequestHeaders().getFirst("Cookie"), body));
        String[] parts = path.substring(1).split("/");
        try {
            if ("GET".equals(exchange.getRequestMethod()) && "/index.html".equals(path)) {
                send(exchange, 200, "text/html; charset=utf-8", PAGE);
            } else if ("POST".equals(exchange.getRequestMethod()) && parts.length == 3 && "invite".equals(parts[1])) {
                JSONObject json = new JSONObject(body);
                String clientId = json.getString("clientId");
                int count;
                if ("get".equals(parts[2])) {
                    count = inviteCount(parts[0], clientId);
                } else if ("report".equals(parts[2])) {
                    count = addInvite(parts[0], json.getString("invite_cid"), clientId);
                } else {
                    send(exchange, 404, "text/plain", "not found");
                    return;
                }
                send(exchange, 200, "application/json",
                        new JSONObject().put("data", new JSONObject().put("count", count)).toString());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "bad request: " + e.getMessage());
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
