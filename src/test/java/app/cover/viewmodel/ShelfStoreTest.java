/*
 * Drives PageFileViewModel against recents and favourites lists that JsonFileCache writes to the
 * files directory before the model loads. The first test connects the model's delete listener to a
 * registered ReadReceiver and broadcasts a deletion. It then waits for both lists, and the stored
 * favourites, to lose the book. The second test makes two setRecent calls before the main looper
 * runs and checks that both survive in memory and on disk. Waiting idles Robolectric's main looper
 * in small steps while background work runs on real threads.
 */
package app.cover.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.json.JsonFileCache;
import app.reader.common.AppCore;
import app.reader.source.model.BookFileItem;
import app.reader.source.model.BookInfo;
import app.reader.store.AppSettings;
import app.readevents.ReadReceiver;
import app.thread.BackgroundThread;
import app.util.TaskState;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recents and favourites a previous run saved load newest first, without files gone since;
 * a deleted file leaves both lists and their saved files; changes made in quick succession all stay.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfStoreTest {

    @Test
    public void savedListsLoadNewestFirstAndFollowDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.INSTANCE.initApplication(app);
        AppSettings.INSTANCE.init();
        File a = book(app, "a.pdf");
        File b = book(app, "b.epub");
        File info = new File(app.getFilesDir(), "info");
        // The third argument orders the entries: 300 for b, 100 for a, and 200 for gone.pdf, a
        // file never created. The load is therefore expected to give b.epub then a.pdf, with
        // gone.pdf left out.
        JsonFileCache.instance.writeList(new File(info, "info_recents.json"), Arrays.asList(
                new BookInfo("", a.getPath(), 100, "", ""), new BookInfo("B", b.getPath(), 300, "", ""),
                new BookInfo("", new File(a.getParent(), "gone.pdf").getPath(), 200, "", "")));
        JsonFileCache.instance.writeList(new File(info, "info_favorites.json"),
                Arrays.asList(new BookInfo("", a.getPath(), 50, "", "")));

        PageFileViewModel model = new PageFileViewModel(); // the app's own loaded at its start, before these files existed
        ReadReceiver receiver = new ReadReceiver();
        // The model hears of deletions only through this listener. It is attached before the
        // receiver is registered and before the broadcast below.
        receiver.addFileListener(model.getDeleteListener());
        ReadReceiver.companion.register(app, receiver);
        model.loadPageInfos();
        waitFor(() -> names(model.getRecentList()).equals(Arrays.asList("b.epub", "a.pdf")));
        assertEquals(Arrays.asList("a.pdf"), names(model.getFavoriteList()));

        // a.pdf is in both lists, so this one deletion must empty the favourites and shorten the
        // recents to b.epub.
        ReadReceiver.companion.sendFileDeleted(app, a.getPath());
        waitFor(() -> names(model.getRecentList()).equals(Arrays.asList("b.epub")) && model.getFavoriteList().isEmpty());
        // The stored favourites file may be rewritten after the in-memory lists change, so it is
        // polled on its own.
        waitFor(() -> JsonFileCache.instance.readObjects(new File(info, "info_favorites.json"),
                BookInfo.Companion.getJsonParser()).isEmpty());
    }

    @Test
    public void twoChangesBeforeTheMainThreadRunsBothStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.INSTANCE.initApplication(app);
        AppSettings.INSTANCE.init();
        File a = book(app, "a.pdf");
        File b = book(app, "b.epub");
        PageFileViewModel model = new PageFileViewModel();
        model.loadPageInfos();
        // Waiting for Success keeps the initial load from overlapping the two changes below.
        waitFor(() -> model.getLoadState().getValue() == TaskState.Success);

        // two books opened before the main thread applies the first change
        model.setRecent(b.getPath(), true, "", "", "");
        model.setRecent(a.getPath(), true, "", "", "");
        // Awaiting a latch posted to BackgroundThread lets the tasks already queued there run
        // before the main looper is drained. That gives the order the test name describes.
        CountDownLatch applied = new CountDownLatch(1);
        BackgroundThread.INSTANCE.post(applied::countDown);
        applied.await();
        shadowOf(Looper.getMainLooper()).idle();
        // The later call, for a.pdf, comes first, and the earlier b.epub is kept behind it.
        assertEquals(Arrays.asList("a.pdf", "b.epub"), names(model.getRecentList()));
        assertEquals(2, JsonFileCache.instance.readObjects(new File(app.getFilesDir(), "info/info_recents.json"),
                BookInfo.Companion.getJsonParser()).size());
    }

    /**
     * Creates an empty file under the external files directory, making its parents first, so the
     * book exists on disk.
     */
    private static File book(Application app, String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static List<String> names(List<BookFileItem> items) {
        List<String> names = new ArrayList<>();
        for (BookFileItem item : items) {
            names.add(item.getDetail().getName());
        }
        return names;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 60 s of real time. Each round advances the main looper by 50 ms so that
        // posted and delayed main-thread work runs, then sleeps 10 ms to give background threads
        // time.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
