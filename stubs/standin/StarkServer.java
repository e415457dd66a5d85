/*
 * Stand-in for the ad SDK's servers (not reachable here): a small HTTP server on 127.0.0.1 that
 * answers strategy requests from a placement table the host ships, and tracking URLs. It records
 * every request it gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StarkServer {
    public static final String STRATEGY_PATH = "strategy";
    public static final String TRACK_PATH = "track/";

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static volatile StarkServer running;

    private final HttpServer server;
    private volatile JSONObject placements;
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    private StarkServer(String placementTable) throws Exception {
        placements = new JSONObject(placementTable);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /** Starts the server once per process with the placement table; later calls keep it running. */
    public static synchronized StarkServer start(String placementTable) {
        if (running == null) {
            try {
                running = new StarkServer(placementTable);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return running;
    }

    public static StarkServer get() {
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Replaces one placement's entry (tests use it for the server's failure switches). */
    public void putPlacement(String placementId, JSONObject entry) throws Exception {
        JSONObject table = new JSONObject(placements.toString());
        table.put(placementId, entry);
        placements = table;
    }

    /** The requests whose path starts with prefix. */
    public List<Request> requests(String prefix) {
        List<Request> out = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(prefix)) out.add(r);
        }
        return out;
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (exchange.getRequestURI().getRawQuery() != null) {
            path += "?" + exchange.getRequestURI().getRawQuery();
        }
        byte[] body = read(exchange.getRequestBody());
        requests.add(new Request(exchange.getRequestMethod(), path, body));
        if (path.equals(STRATEGY_PATH)) {
            strategy(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)));
        } else if (path.startsWith(TRACK_PATH)) {
            // A tracking URL whose path holds "fail" fails, so that its retry can be seen.
            reply(exchange, path.contains("fail") ? 500 : 200, "text/plain", new byte[0]);
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The strategy for each requested placement, from the table. An entry may ask for a failure:
     * "httpStatus" answers with that status, "result" (other than 1) fails the whole answer with
     * its "code" and "msg"; "resCode" and an empty "adorder" pass through to the SDK.
     */
    private void strategy(HttpExchange exchange, JSONObject request) throws Exception {
        JSONObject data = new JSONObject();
        data.put("requestId", request.optString("requestId"));
        for (String pid : request.optString("adpid").split(",")) {
            JSONObject entry = placements.optJSONObject(pid);
            if (entry == null) continue;
            if (entry.has("httpStatus")) {
                reply(exchange, entry.getInt("httpStatus"), "text/plain", new byte[0]);
                return;
            }
            if (entry.has("result")) {
                JSONObject failed = new JSONObject().put("result", entry.getInt("result"))
                        .put("code", entry.optInt("code")).put("msg", entry.optString("msg"));
                reply(exchange, 200, "application/json", failed.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            data.put(pid, new JSONObject(entry.toString().replace("{server}", baseUrl())));
        }
        JSONObject response = new JSONObject().put("result", 1).put("code", 0).put("msg", "")
                .put("logId", "log-" + requests.size()).put("data", data);
        reply(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
