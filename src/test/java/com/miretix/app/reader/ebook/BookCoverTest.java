package com.miretix.app.reader.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import app.book.format.BookFormat;
import app.cover.cache.CoverCache;
import app.reader.common.AppCore;

import com.miretix.app.reader.ebook.cover.BookFormatChecker;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: the shelf's cover cache shows an EPUB's cover; a file named like a book that is none is left out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void epubCoverIsRenderedAndNonBooksAreLeftOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCore.INSTANCE.initApplication(app);
        File epub = TestBooks.epub(folder.getRoot(), "cover.epub");
        File fb2 = TestBooks.fb2(folder.getRoot(), "cover.fb2");
        File notABook = TestBooks.brokenEpub(folder.getRoot(), "notes.epub");

        AtomicReference<Bitmap> cover = new AtomicReference<>();
        CoverCache.Companion.getInstance().loadCover(epub.getPath(), BookFormat.Epub, 30, 45, result -> {
            cover.set(result.getBitmap());
            return Unit.INSTANCE;
        });
        long end = System.currentTimeMillis() + 20000;
        while (cover.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bitmap bitmap = cover.get();
        assertEquals(30, bitmap.getWidth());
        assertEquals(45, bitmap.getHeight());
        assertEquals(TestBooks.COVER_COLOR, bitmap.getPixel(15, 20));

        assertTrue(BookFormatChecker.INSTANCE.isBookFile(epub));
        assertTrue(BookFormatChecker.INSTANCE.isBookFile(fb2));
        assertFalse(BookFormatChecker.INSTANCE.isBookFile(notABook));
    }
}
