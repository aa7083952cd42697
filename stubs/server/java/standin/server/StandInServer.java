// Stand-in for the app's backend: an HTTP server that answers the app's actions from memory.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Every action is reached at {@code /<name>} (the app's R.string.action_xxx
 * value), by GET or POST, and answers HTTP 200 with the envelope {@code success}, {@code status},
 * {@code message} plus the action's payload keys. Stored files are served at {@code /files/<name>}.
 * Run: {@code java standin.server.StandInServer [port]}; tests: {@code StandInServer.start(port)}.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 8080;
    public static final int STATUS_OK = 200;
    public static final int STATUS_FAILURE = 400;
    public static final int STATUS_INVALID_TOKEN = 401;
    public static final int STATUS_ERROR = 500;

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();

    static {
        CONTENT_TYPES.put("jpg", "image/jpeg");
        CONTENT_TYPES.put("jpeg", "image/jpeg");
        CONTENT_TYPES.put("png", "image/png");
        CONTENT_TYPES.put("gif", "image/gif");
        CONTENT_TYPES.put("webp", "image/webp");
        CONTENT_TYPES.put("bmp", "image/bmp");
        CONTENT_TYPES.put("mp4", "video/mp4");
        CONTENT_TYPES.put("3gp", "video/3gpp");
        CONTENT_TYPES.put("mov", "video/quicktime");
        CONTENT_TYPES.put("amr", "audio/amr");
        CONTENT_TYPES.put("mp3", "audio/mpeg");
        CONTENT_TYPES.put("m4a", "audio/mp4");
        CONTENT_TYPES.put("aac", "audio/aac");
        CONTENT_TYPES.put("apk", "application/vnd.android.package-archive");
        CONTENT_TYPES.put("log", "text/plain; charset=utf-8");
        CONTENT_TYPES.put("txt", "text/plain; charset=utf-8");
        CONTENT_TYPES.put("json", "application/json; charset=utf-8");
    }

    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port);
        System.out.println("Stand-in server at " + server.store.baseUrl()
                + " (files in " + server.store.filesDir() + ")");
    }

    /** Starts the server once per JVM; later calls return the running instance. */
    public static synchronized StandInServer start(int port) {
        if (running == null) {
            try {
                running = new StandInServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
            }
        }
        return running;
    }

    private StandInServer(int port) throws IOException {
        JsonObject data = readData();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        File filesDir = Files.createTempDirectory("stand-in-files").toFile();
        store = new Store("http://localhost:" + http.getAddress().getPort() + "/", filesDir, data);

        AppActions.register(this);
        FileActions.register(this);
        VideoCloud.register(this);
        BrowseActions.register(this);
        AccountActions.register(this);
        ProfileActions.register(this);
        CourseActions.register(this);
        OrderActions.register(this);
        QuestionActions.register(this);
        EvaluationActions.register(this);

        route("/", this::handleAction);
        route("/files/", exchange -> serveFile(exchange, "/files/", store.filesDir()));
        route("/static/", exchange -> serveFile(exchange, "/static/", new File(dataFile().getParentFile(), "static")));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public Store store() {
        return store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Registers an action under its name (the R.string.action_xxx value, e.g. "get_user"). */
    public void register(String name, Action action) {
        actions.put(name, action);
    }

    /** Serves a path outside the actions (raw replies, no envelope); each request is logged. */
    public void route(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            try {
                handler.handle(exchange);
            } catch (Throwable t) {
                t.printStackTrace();
                if (exchange.getResponseCode() == -1) {
                    exchange.sendResponseHeaders(500, -1);
                }
            } finally {
                exchange.close();
            }
        });
    }

    private void handleAction(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        JsonObject reply;
        try {
            Request request = Request.parse(exchange);
            Action action = actions.get(name);
            if (action == null) {
                throw new Failure("未知的请求: " + name);
            }
            JsonObject payload;
            synchronized (store) {
                payload = action.handle(request);
            }
            reply = envelope(true, STATUS_OK, "", payload);
        } catch (Failure f) {
            reply = envelope(false, f.getStatus(), f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(false, STATUS_ERROR, "服务器错误: " + e, null);
        }
        sendJson(exchange, 200, reply);
    }

    private static JsonObject envelope(boolean success, int status, String message, JsonObject payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("status", status);
        reply.addProperty("message", message == null ? "" : message);
        if (payload != null) {
            for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
                if (!reply.has(entry.getKey())) {
                    reply.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return reply;
    }

    /** Serves a file of a directory: the stored files, or the operator's static files beside data.json. */
    private void serveFile(HttpExchange exchange, String prefix, File dir) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(dir, name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
                || name.startsWith(".") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        send(exchange, 200, contentType(name), bytes);
    }

    /** The content type of a file name, by its extension. */
    public static String contentType(String name) {
        String type = CONTENT_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    public static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static File dataFile() {
        String property = System.getProperty("standin.data");
        File file = property != null ? new File(property) : new File("stubs/server/data.json");
        return property == null && !file.isFile() ? new File("data.json") : file;
    }

    /**
     * Reads data.json: the file named by the system property standin.data, else
     * stubs/server/data.json or data.json under the working directory.
     */
    private static JsonObject readData() throws IOException {
        File file = dataFile();
        if (!file.isFile()) {
            throw new IOException("data.json not found (set -Dstandin.data=<path>), tried " + file.getAbsolutePath());
        }
        InputStream in = new FileInputStream(file);
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            in.close();
        }
    }
}
