/*
 * Runs a loopback HttpServer that answers every path with "text of" followed by the path, and
 * counts each request. The test checks that CachedRequest stores the response in the cache file
 * given by UrlCacheFiles. It then checks that a second request for the same URL is answered from
 * that file instead of the network. The server is started fresh before each test and stopped after
 * it.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.CachedRequest;
import app.cache.UrlCacheFiles;
import app.reader.common.AppCore;

@RunWith(RobolectricTestRunner.class)
public class CachedRequestTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void start() throws Exception {
        AppCore.INSTANCE.initApplication(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, so the test URL is built from getAddress once
        // the server is bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = ("text of " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void secondLoadIsServedFromTheCacheFile() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/store/detail/7.txt";
        CachedRequest<String> first = new CachedRequest<>(url, text -> text.toUpperCase(), true, 60_000L);
        assertEquals("TEXT OF /STORE/DETAIL/7.TXT", first.load());
        assertTrue(UrlCacheFiles.instance.cacheFile(url).isFile());

        // The identity mapper shows that the cache file holds the raw response, not the
        // upper-cased result of the first mapper. hits staying at 1 proves that no second download
        // happened.
        CachedRequest<String> second = new CachedRequest<>(url, text -> text, true, 60_000L);
        assertEquals("text of /store/detail/7.txt", second.load());
        assertEquals(1, hits.get());
    }
}
