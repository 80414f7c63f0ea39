/*
 * Replacement for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * serves the routes the app's client factories call, from a JSON data file, keeping its state in
 * memory. Not part of the app.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.args="[port] [data file]"
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String DEFAULT_DATA = "stubs/sample-data.json";

    /** A route: its params (query and form) in, the reply's data out. */
    public interface Route {
        Object handle(Map<String, String> params) throws Refused;
    }

    /** A refused request: the reply carries this code and message. */
    public static class Refused extends Exception {
        final int code;

        public Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final JsonObject data;
    private final List<Runnable> onStop = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("stub server on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Port 0 takes a free port. */
    public static StubServer start(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        return new StubServer(port, data);
    }

    private StubServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        AppRoutes.register(this);
        LocationRoutes.register(this);
        HomeRoutes.register(this);
        RecordRoutes.register(this);
        UserRoutes.register(this);
        ChatRoutes.register(this);
        LiveRoutes.register(this);
        ChatInfoRoutes.register(this);
        NewsRoutes.register(this);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        for (Runnable stop : onStop) {
            stop.run();
        }
    }

    /** Something a route class started (a socket server) that stop() ends. */
    public void onStop(Runnable stop) {
        onStop.add(stop);
    }

    /** The data file's content; routes read and change it under the server's lock. */
    public JsonObject data() {
        return data;
    }

    /** A route whose reply is {"code":0,"msg":"ok","data":...}, or the refusal's code and message. */
    public void route(String path, Route route) {
        handle(path, exchange -> {
            JsonObject reply = new JsonObject();
            try {
                Object result;
                synchronized (this) {
                    result = route.handle(params(exchange));
                }
                reply.addProperty("code", 0);
                reply.addProperty("msg", "ok");
                reply.add("data", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
            } catch (Refused e) {
                reply.addProperty("code", e.code);
                reply.addProperty("msg", e.getMessage());
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** A route whose reply is the returned JSON as it is. */
    public void rawRoute(String path, Route route) {
        handle(path, exchange -> {
            Object result;
            try {
                synchronized (this) {
                    result = route.handle(params(exchange));
                }
            } catch (Refused e) {
                send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = result instanceof JsonElement ? result.toString() : GSON.toJson(result);
            send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Any other handler, at "/" + path. */
    public void handle(String path, HttpHandler handler) {
        http.createContext("/" + path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** A small PNG of one colour (0xRRGGBB): the images the data points at. */
    public static byte[] solidPng(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The query string's and the form body's params. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The "page" param: 1 or more, or a refusal with code 400. */
    public static int page(Map<String, String> params) throws Refused {
        int page = Integer.parseInt(param(params, "page"));
        if (page < 1) {
            throw new Refused(400, "no page " + page);
        }
        return page;
    }

    /** {"pageInfo":{"currentPage","totalPage"}, listKey:[the page's items]}, paged by the section's pageSize. */
    public static JsonObject page(JsonObject section, List<JsonObject> items, int page, String listKey) {
        int size = section.get("pageSize").getAsInt();
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("currentPage", page);
        pageInfo.addProperty("totalPage", (items.size() + size - 1) / size);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("pageInfo", pageInfo);
        reply.add(listKey, list);
        return reply;
    }

    /** A required param, or a refusal with code 400. */
    public static String param(Map<String, String> params, String name) throws Refused {
        String value = params.get(name);
        if (value == null) {
            throw new Refused(400, "missing " + name);
        }
        return value;
    }
}
