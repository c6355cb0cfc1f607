/*
 * Stand-in for the book shop's server (not reachable here): serves the files of one folder over
 * HTTP on 127.0.0.1 by the paths the app asks for, with Content-Length and no redirects.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The paths the app requests: store/detail/txt/ID.txt, store/image/webp/ID.webp,
 * store/smallimg/webp/ID.webp, store/ebook/epub/ID.epub. A file is sent with 200 and its
 * Content-Length; anything else gets 404.
 *
 * Run: java shopserver.ShopServer FOLDER [PORT]   (PORT 0 takes a free one)
 */
public final class ShopServer {

    private final File root;
    private HttpServer server;
    private volatile long chunkDelayMillis;
    private final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    public ShopServer(File root) {
        this.root = root;
    }

    /** Starts serving; port 0 takes a free port. */
    public ShopServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's shop.base.url setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Waits this long after each 8 KB sent, to play a slow network. */
    public void setChunkDelayMillis(long millis) {
        chunkDelayMillis = millis;
    }

    /** The paths asked for so far, in order. */
    public List<String> getRequestedPaths() {
        synchronized (requested) {
            return new ArrayList<>(requested);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            File file = new File(root, path);
            boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
            if (!inside || !file.isFile() || !"GET".equals(exchange.getRequestMethod())) {
                byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file)) {
                OutputStream out = exchange.getResponseBody();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                    if (chunkDelayMillis > 0) {
                        Thread.sleep(chunkDelayMillis);
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : ".");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8000;
        ShopServer server = new ShopServer(root).start(port);
        System.out.println("Serving " + root.getCanonicalPath() + " at " + server.getBaseUrl());
        System.out.println("Point the app at it with -Dshop.base.url=" + server.getBaseUrl());
    }
}
