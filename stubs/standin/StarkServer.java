/*
 * Stand-in for the ad SDK's servers (not reachable here): a small HTTP server on 127.0.0.1 that
 * answers strategy requests from a placement table the host ships, tracking URLs, offer images (one
 * placeholder PNG), and the offer collection's check and upload (FlatBuffers, every byte XOR 0x7F).
 * It records every request it gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StarkServer {
    public static final String STRATEGY_PATH = "strategy";
    public static final String TRACK_PATH = "track/";
    /** The offer collection's base: "check" and "upload" follow it. */
    public static final String COLLECT_PATH = "collect/";
    /** Athena's offer request (type 15), answered from each entry's "offer"; click/<package> is an offer's click URL. */
    public static final String OFFER_PATH = "offer";
    public static final String CLICK_PATH = "click/";
    /** Offer images: every path under it gets the placeholder PNG, a resource of this class's package. */
    public static final String IMAGE_PATH = "img/";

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
    /** The offers uploaded so far, by log id: their eight fields in the order they were sent. */
    public final Map<String, List<String>> offers = new ConcurrentHashMap<>();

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

    /** A copy of one placement's entry. */
    public JSONObject placement(String placementId) throws Exception {
        return new JSONObject(placements.getJSONObject(placementId).toString());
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
        if (path.equals(STRATEGY_PATH) || path.equals(OFFER_PATH)) {
            strategy(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)), path.equals(OFFER_PATH));
        } else if (path.startsWith(CLICK_PATH)) {
            // The advertiser's click tracker sends the user on to the package's market page.
            String pkg = path.substring(CLICK_PATH.length()).split("\\?")[0];
            exchange.getResponseHeaders().set("Location", "market://details?id=" + pkg + "&referrer=athena");
            reply(exchange, 302, "text/plain", new byte[0]);
        } else if (path.startsWith(IMAGE_PATH)) {
            try (InputStream png = StarkServer.class.getResourceAsStream("placeholder.png")) {
                reply(exchange, 200, "image/png", read(png));
            }
        } else if (path.startsWith(TRACK_PATH)) {
            // A tracking URL whose path holds "fail" fails, so that its retry can be seen.
            reply(exchange, path.contains("fail") ? 500 : 200, "text/plain", new byte[0]);
        } else if (path.equals(COLLECT_PATH + "check")) {
            offerCheck(exchange, body);
        } else if (path.equals(COLLECT_PATH + "upload")) {
            offerUpload(exchange, body);
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The strategy for each requested placement, from the table. An entry may ask for a failure:
     * "delayMs" answers that much later, "httpStatus" answers with that status, "result" (other
     * than 1) fails the whole answer with its "code" and "msg"; "resCode" and an empty "adorder"
     * pass through to the SDK. An offer request is answered from the entry's "offer", an entry of
     * the same form.
     */
    private void strategy(HttpExchange exchange, JSONObject request, boolean offer) throws Exception {
        JSONObject data = new JSONObject();
        data.put("requestId", request.optString("requestId"));
        for (String pid : request.optString("adpid").split(",")) {
            JSONObject entry = placements.optJSONObject(pid);
            if (offer && entry != null) entry = entry.optJSONObject("offer");
            if (entry == null) continue;
            Thread.sleep(entry.optLong("delayMs"));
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

    /** The server wants the offers, of those asked about, that it has not been sent yet. */
    private void offerCheck(HttpExchange exchange, byte[] body) throws IOException {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        List<Integer> wanted = new ArrayList<>();
        for (String id : FlatTable.root(body).strings(0)) {
            if (!offers.containsKey(id)) wanted.add(builder.createString(id));
        }
        int[] ids = new int[wanted.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = wanted.get(i);
        int idVector = builder.createVectorOfTables(ids);
        int logId = builder.createString("log-" + requests.size());
        builder.startObject(4);
        builder.addOffset(0, logId, 0);
        builder.addInt(1, 0, 0);
        builder.addOffset(3, idVector, 0);
        offerReply(exchange, builder, builder.endObject());
    }

    /** Keeps each uploaded offer's fields (log id, then seven more strings). */
    private void offerUpload(HttpExchange exchange, byte[] body) throws IOException {
        for (FlatTable entry : FlatTable.root(body).tables(0)) {
            List<String> fields = new ArrayList<>();
            for (int slot = 0; slot < 8; slot++) fields.add(entry.string(slot));
            offers.put(fields.get(0), fields);
        }
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int logId = builder.createString("log-" + requests.size());
        builder.startObject(3);
        builder.addOffset(0, logId, 0);
        builder.addInt(1, 0, 0);
        offerReply(exchange, builder, builder.endObject());
    }

    private static void offerReply(HttpExchange exchange, FlatBufferBuilder builder, int root) throws IOException {
        builder.finish(root);
        reply(exchange, 200, "application/octet-stream", scramble(builder.sizedByteArray()));
    }

    /** The offer protocol's scrambling, the same both ways: every byte XOR 0x7F. */
    private static byte[] scramble(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= 0x7F;
        return bytes;
    }

    /** One table of an offer request, read by field slot. */
    private static final class FlatTable extends Table {
        FlatTable(ByteBuffer buffer, int position) {
            bb = buffer;
            bb_pos = position;
        }

        static FlatTable root(byte[] body) {
            ByteBuffer buffer = ByteBuffer.wrap(scramble(body.clone())).order(ByteOrder.LITTLE_ENDIAN);
            return new FlatTable(buffer, buffer.getInt(0));
        }

        String string(int slot) {
            int o = __offset(4 + 2 * slot);
            return o == 0 ? null : __string(o + bb_pos);
        }

        List<String> strings(int slot) {
            List<String> out = new ArrayList<>();
            int o = __offset(4 + 2 * slot);
            for (int j = 0; o != 0 && j < __vector_len(o); j++) out.add(__string(__vector(o) + 4 * j));
            return out;
        }

        List<FlatTable> tables(int slot) {
            List<FlatTable> out = new ArrayList<>();
            int o = __offset(4 + 2 * slot);
            for (int j = 0; o != 0 && j < __vector_len(o); j++) out.add(new FlatTable(bb, __indirect(__vector(o) + 4 * j)));
            return out;
        }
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
