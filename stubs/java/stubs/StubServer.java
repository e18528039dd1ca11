/*
 * Stand-in for the app's server (and the HESP media server): a small HTTP server on this
 * machine. It serves the files under stubs/data by path, and routes that compute answers from
 * that data (feed pages, account calls, ...) registered with route(). Tests start it on a free
 * port and point AppConfig.serverUrl at it; the README's start command runs it on a fixed port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

public final class StubServer {
    /** Answers one request; a null answer falls through to the static files. */
    public interface Route {
        Answer handle(HttpExchange exchange, String body) throws IOException;
    }

    public static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer json(int status, String json) {
            return new Answer(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final File DATA = new File(System.getProperty("core2.stubData", "stubs/data"));

    private final HttpServer server;
    // Longest prefix first, so that a narrower route wins over a wider one.
    private final Map<String, Route> routes = new TreeMap<>((a, b) -> a.length() != b.length() ? b.length() - a.length() : a.compareTo(b));

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on the port (0 for a free one) with every route of the stand-ins. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        // Each area registers its routes here.
        stubs.app.AccountRoutes.register(stub);
        stubs.app.FeedRoutes.register(stub);
        stubs.app.MediaRoutes.register(stub);
        stubs.app.DownloadRoutes.register(stub);
        return stub;
    }

    public StubServer route(String prefix, Route route) {
        routes.put(prefix, route);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Answer answer = null;
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    answer = entry.getValue().handle(exchange, body);
                    if (answer != null) break;
                }
            }
            if (answer == null) answer = file(path);
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Answer file(String path) throws IOException {
        File file = new File(DATA, path).getCanonicalFile();
        if (!file.getPath().startsWith(DATA.getCanonicalPath()) || !file.isFile()) {
            return Answer.json(404, "{\"error\":\"not found\"}");
        }
        String type = Files.probeContentType(file.toPath());
        return new Answer(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    /** Runs the server in the foreground: java stubs.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + stub.url());
    }
}
