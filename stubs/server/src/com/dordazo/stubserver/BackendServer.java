package com.dordazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, the PHP web service under http://main-server.example/myccapi/.
 * An HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost/Port, see
 * {@link #useAsProxy()}), so it sees absolute URLs; host names are ignored and a request is routed
 * by its path: first the whole path, then its file name ("ckapilogg.php"). "api.php" is dispatched
 * on its "rquest" parameter. GET .../uploads/&lt;name&gt; serves uploaded files (and the seed's
 * pictures). Data lives in a {@link Store}, loaded from the seed at start.
 *
 * Adding endpoints: write one class per module with a static register(BackendServer) that calls
 * {@link #on(String, Endpoint)} / {@link #onApi(String, Endpoint)}, and add one line for it in
 * the constructor below.
 */
public class BackendServer {

    /** Where replies point for uploaded files; any host/path ending in /uploads/ is served. */
    public static final String UPLOAD_URL = "http://main-server.example/myccapi/uploads/";

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Endpoint> apiRequests = new HashMap<>();
    private final File uploadDir;

    private BackendServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));

        on("api.php", request -> {
            Endpoint endpoint = apiRequests.get(request.param("rquest", ""));
            if (endpoint == null) {
                System.err.println("[backend] no api.php rquest=" + request.param("rquest"));
                return null;
            }
            return endpoint.handle(request);
        });
        // One line per module.
        AccountApi.register(this);
        ProfileApi.register(this);
        ClassroomApi.register(this);
        CalendarApi.register(this);
        DiscussionApi.register(this);
        GalleryApi.register(this);
        MaterialStoreApi.register(this);
        NoticeboardApi.register(this);
        QuizApi.register(this);
        NotificationApi.register(this);
        AttendanceExamApi.register(this);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public File uploadDir() {
        return uploadDir;
    }

    /** Points this JVM's plain-HTTP traffic at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Registers an endpoint by its file name ("ckapilogg.php") or by its whole path. */
    public void on(String fileOrPath, Endpoint endpoint) {
        routes.put(fileOrPath, endpoint);
    }

    /** Registers an api.php request by its "rquest" value. */
    public void onApi(String rquest, Endpoint endpoint) {
        apiRequests.put(rquest, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String file = path.substring(path.lastIndexOf('/') + 1);
            int uploads = path.indexOf("/uploads/");
            if (exchange.getRequestMethod().equals("GET") && uploads >= 0) {
                serveFile(exchange, path.substring(uploads + "/uploads/".length()));
                return;
            }
            Endpoint endpoint = routes.containsKey(path) ? routes.get(path) : routes.get(file);
            String reply = null;
            if (endpoint != null) {
                Request request = Request.parse(exchange, uploadDir);
                synchronized (store) {
                    reply = endpoint.handle(request);
                }
            } else {
                System.err.println("[backend] no endpoint for " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                String type = reply.startsWith("<") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8";
                send(exchange, 200, type, reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("[backend] error on " + exchange.getRequestURI());
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(uploadDir, name);
        byte[] bytes = null;
        if (!name.contains("..") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        } else {
            InputStream seed = BackendServer.class.getClassLoader().getResourceAsStream("backend/uploads/" + name);
            if (seed != null) {
                try (InputStream in = seed) {
                    bytes = in.readAllBytes();
                }
            }
        }
        if (bytes == null) {
            System.err.println("[backend] no upload " + exchange.getRequestURI());
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in on 127.0.0.1:" + server.port()
                + " (use it as HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
    }
}
