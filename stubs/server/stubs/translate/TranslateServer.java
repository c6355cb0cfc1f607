/*
 * Stand-in for the translation service the translate panel calls (not reachable here): a small
 * HTTP server on 127.0.0.1 that computes each answer from the request, with translations and
 * meanings from Debian's dictd dictionaries and audio from espeak-ng.
 */
package stubs.translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the translation service of the translate panel (the app names no host: its base
 * URL is the system property "translate.url"). Listens on 127.0.0.1 and computes each answer from
 * the request:
 * <ul>
 * <li>{@code GET /translate?sl=auto&tl=de&q=book}: the JSON array that app.json2.Simple and
 * Explanation read (see Lexicon.translate); 404 when the dictionaries do not know the text, which
 * the app shows as a failed request with Retry;</li>
 * <li>{@code GET /tts?tl=en&q=book}: the text spoken by espeak-ng, audio/wav.</li>
 * </ul>
 * Needs Debian's espeak-ng, dict-wn and the dict-freedict-* packages (.ci/run installs them).
 * Run by hand: {@code java -cp target/test-classes stubs.translate.TranslateServer [port]}.
 */
public final class TranslateServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private TranslateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate", this::translate);
        server.createContext("/tts", this::speech);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on the port (0: a free one). */
    public static TranslateServer start(int port) throws IOException {
        return new TranslateServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's "translate.url" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        try {
            List<Object> answer = Lexicon.translate(query.getOrDefault("q", ""),
                    query.getOrDefault("sl", "auto"), query.getOrDefault("tl", "en"));
            if (answer == null) {
                send(exchange, 404, "text/plain", "no translation".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void speech(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        try {
            send(exchange, 200, "audio/wav", Lexicon.speech(query.getOrDefault("q", ""), query.getOrDefault("tl", "en")));
        } catch (Exception e) {
            send(exchange, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** JSON text of lists, strings, numbers (doubles keep their decimal point) and nulls. */
    static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof Number) return value.toString();
        if (value instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object item : (List<?>) value) b.append(b.length() > 1 ? "," : "").append(json(item));
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        TranslateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("translate stand-in on " + server.baseUrl() + " (set translate.url to it)");
    }
}
