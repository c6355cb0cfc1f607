/*
 * Runs TranslateViewModel against a local TranslateServer whose base URL is published through the
 * TranslateUrl system property before each test and cleared after it. The first test checks that a
 * multi-word query ends in Success with a single joined translation and no meanings. The second
 * checks that a translation replaced by a newer call never posts its word or a Canceled status
 * over the new one. This must hold both when the old load has already finished and when it is
 * still downloading. Progress is watched by draining the main looper and polling the default
 * executor.
 */
package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.base.lang.json2.TranslateUrl;
import app.lang.Language;
import app.lang.dict.WordEntry;
import app.reader.common.AppCore;
import app.thread.AppExecutors;
import app.util.TaskState;
import stubs.translate.TranslateServer;

/** TranslateViewModel against the service stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class TranslateViewModelTest {
    private TranslateServer server;

    @Before
    public void start() throws Exception {
        AppCore.INSTANCE.initApplication(RuntimeEnvironment.getApplication());
        server = TranslateServer.start(0);
        // Set before any model exists, so every request goes to this server until a test changes
        // the property.
        System.setProperty(TranslateUrl.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stop() {
        System.clearProperty(TranslateUrl.BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void aPhraseGetsItsJoinedTranslationAndNoMeanings() throws Exception {
        TranslateViewModel model = new TranslateViewModel();
        model.translate("the big house", Language.Spanish, false);
        long end = System.currentTimeMillis() + 60_000;
        // Loops until the status leaves Running or one minute passes. Idling the main looper lets
        // posted LiveData values land.
        while (model.getStatus().getValue() == TaskState.Running && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(TaskState.Success, model.getStatus().getValue());
        WordEntry entry = model.getResult().getValue();
        assertEquals("el grande casa", entry.getSimpleTranslate());
        assertEquals(Language.English, entry.getOriginLang());
        assertTrue(entry.getMeans().isEmpty());
    }

    @Test
    public void aReplacedTranslationPostsNothingOverTheNewOne() throws Exception {
        TranslateViewModel model = new TranslateViewModel();
        List<Object> seen = new ArrayList<>();
        // Both observers append to one list in arrival order, so any late post from a replaced
        // load shows up in seen.
        model.getStatus().observeForever(seen::add);
        model.getResult().observeForever(seen::add);

        // the old load has finished and posted its word, but the post runs after the new call
        model.translate("house", Language.Spanish, false);
        // Draining the pool first means the house load has finished and its main-thread post is
        // queued but not yet run when dog is requested.
        waitForThePool();
        model.translate("dog", Language.Spanish, false);
        // Clearing here keeps only what is delivered after the dog call.
        seen.clear();
        waitForTheEnd(model);
        assertEquals(TaskState.Success, model.getStatus().getValue());
        assertEquals("perro", model.getResult().getValue().getSimpleTranslate());
        assertEquals(2, seen.size()); // the new word and Success only
        // The new word is delivered before the Success status.
        assertEquals(model.getResult().getValue(), seen.get(0));

        // the old load is cancelled while it downloads
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // This second server signals when a request arrives and then holds its reply for up to 30
        // s, so the cat load can be replaced while it is still downloading.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        slow.start();
        System.setProperty(TranslateUrl.BASE_URL_PROPERTY, "http://127.0.0.1:" + slow.getAddress().getPort());
        model.translate("cat", Language.Spanish, false);
        // Once asked has counted down, the cat load is blocked inside its download.
        assertTrue(asked.await(30, TimeUnit.SECONDS));
        // Restored before the next call, so the replacing house load goes to the normal server.
        System.setProperty(TranslateUrl.BASE_URL_PROPERTY, server.baseUrl());
        seen.clear();
        model.translate("house", Language.Spanish, false);
        // The slow reply is released only after the new call, so the cat load finishes after it
        // has been replaced.
        answer.countDown();
        waitForThePool();
        waitForTheEnd(model);
        slow.stop(0);
        assertEquals("casa", model.getResult().getValue().getSimpleTranslate());
        assertEquals(TaskState.Success, model.getStatus().getValue());
        // The message prints seen, so a failure shows everything that was delivered.
        assertFalse(seen.toString(), seen.contains(TaskState.Canceled));
    }

    private static void waitForThePool() throws InterruptedException {
        // Relies on the default executor being a ThreadPoolExecutor. Returns once no task is
        // active or queued, or after one minute, without failing in either case.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AppExecutors.INSTANCE.getDefaultExecutor();
        long end = System.currentTimeMillis() + 60_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static void waitForTheEnd(TranslateViewModel model) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        // The do-while idles at least once, so posts that are already queued run even when the
        // status is no longer Running.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (model.getStatus().getValue() == TaskState.Running && System.currentTimeMillis() < end);
    }
}
