// Stand-in for the app's server, which cannot be had here: a small working replacement on a free
// loopback port. It answers the paths of api/*.java with {code, message, data} (code 0 is
// success), working on state in memory seeded from stubs/server/data/*.json. Each area's paths
// live in their own *Routes class.
package cc.dranevan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One path's work: returns the response's data, or throws ApiError for a non-zero code. */
    public interface Route {
        Object handle(Request request) throws ApiError;
    }

    /** A refusal the app reads as {code, message}. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A call as the server sees it: the path, the form fields and uploaded parts, the caller. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;
        public final Map<String, byte[]> files;
        public final Map<String, String> headers;
        final StubState state;

        Request(String path, Map<String, String> form, Map<String, byte[]> files,
                Map<String, String> headers, StubState state) {
            this.path = path;
            this.form = form;
            this.files = files;
            this.headers = headers;
            this.state = state;
        }

        public String field(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }

        /** The account of the token the app sent; 90006 when there is none or it is not valid. */
        public StubState.Account account() throws ApiError {
            StubState.Account account = state.accountByToken(form.get("token"));
            if (account == null) {
                throw new ApiError(90006, "登录已失效，请重新登录");
            }
            return account;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> rawRoutes = new java.util.concurrent.ConcurrentHashMap<>();
    public final StubState state;
    private HttpServer server;

    public StubServer() {
        state = new StubState();
        UserRoutes.register(this);
        CommonRoutes.register(this);
        MineRoutes.register(this);
        ChildrenRoutes.register(this);
        HealthRoutes.register(this);
        HomeworkRoutes.register(this);
        HomeworkItemRoutes.register(this);
        AssignmentRoutes.register(this);
    }

    /** Adds a path (no leading slash) that answers {code, message, data}. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Adds a path that answers with bytes of its own (a file to download). */
    public void rawRoute(String path, Route route) {
        rawRoutes.put(path, route);
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stub.server.createContext("/", stub::serve);
        stub.server.setExecutor(Executors.newCachedThreadPool());
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> headers = new HashMap<>();
        // Header names are lowercased and only the first value of each is kept, so a repeated
        // header's later values are lost.
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, form, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, form);
        }
        Request request = new Request(path, form, files, headers, state);
        int status = 200;
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        Route raw = rawRoutes.get(path);
        synchronized (state) {
            if (raw != null) {
                try {
                    out = (byte[]) raw.handle(request);
                    contentType = "application/octet-stream";
                } catch (ApiError e) {
                    status = 404;
                    out = new byte[0];
                }
            } else {
                out = answer(path, request).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (raw != null && status == 200) {
            out = Ranges.apply(exchange, out);
            // Any bytes= range, even one starting past the end of the file, gets 206 with an empty
            // body here, where HTTP answers an unsatisfiable range with 416.
            status = exchange.getResponseHeaders().containsKey("Content-Range") ? 206 : 200;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, Request request) {
        JsonObject json = new JsonObject();
        Route route = routes.get(path);
        Gson gson = new Gson();
        try {
            if (route == null) {
                throw new ApiError(404, "没有这个接口: " + path);
            }
            Object data = route.handle(request);
            json.addProperty("code", 0);
            json.addProperty("message", "success");
            json.add("data", gson.toJsonTree(data == null ? new JsonObject() : data));
        } catch (ApiError e) {
            json.addProperty("code", e.code);
            json.addProperty("message", e.getMessage());
        }
        return gson.toJson(json);
    }

    static void parseForm(String text, Map<String, String> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
