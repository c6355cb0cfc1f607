/*
 * Writes five files into the shelf's storage folder, opens the shelf, then checks which rows the
 * list shows and what cover each book row draws. Covers load after the row appears, so each check
 * polls the row's image view before reading a pixel.
 */
package com.miretix.app.reader.ebook;

import static com.miretix.app.reader.ebook.TestBooks.idleUntil;
import static com.miretix.app.reader.ebook.TestBooks.row;
import static com.miretix.app.reader.ebook.TestBooks.rows;
import static com.miretix.app.reader.ebook.TestBooks.shelf;
import static com.miretix.app.reader.ebook.TestBooks.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.bitmap.BitmapTagDrawable;

import com.miretix.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 4: the shelf's list shows an EPUB's and a MOBI's cover (BookCoverRenderer through CoverCache)
 * and leaves out a file named like a book that it cannot read (BookFormatChecker).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoverTest {

    @Test
    public void shelfShowsTheEpubAndMobiCoversAndLeavesOutNonBooks() throws Exception {
        TestBooks.epub(storage(), "cover.epub");
        TestBooks.mobi(storage(), "cover.mobi", 2);
        TestBooks.fb2(storage(), "cover.fb2");
        TestBooks.brokenEpub(storage(), "notes.epub");
        TestBooks.mobi(storage(), "huff.mobi", 17480);
        Activity shelf = shelf();
        // Waiting for the FB2 row makes sure the list has been filled before the two absent-row
        // checks at the end.
        row(shelf, "cover.fb2");
        for (String book : new String[] {"cover.epub", "cover.mobi"}) {
            ImageView cover = row(shelf, book).findViewById(R.id.imgType);
            // The cover drawable replaces whatever the row showed at first only once loading
            // finishes.
            idleUntil(() -> cover.getDrawable() instanceof BitmapTagDrawable);
            Bitmap bitmap = ((BitmapTagDrawable) cover.getDrawable()).getBitmap();
            // The cover image is a single color, so its centre pixel must match COVER_COLOR
            // whatever scaling the row applies.
            assertEquals(book, TestBooks.COVER_COLOR, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        assertFalse(rows(shelf).contains("notes.epub"));
        assertFalse(rows(shelf).contains("huff.mobi"));
    }
}
