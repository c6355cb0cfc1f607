/*
 * Tests the All files tab against files written to emulated storage. The scan prompt, the
 * type-filter dialog and the rescans are driven through ShelfDriver helpers, and the list is read
 * back as row strings in which folder headers carry a "dir:" prefix. Filter changes are checked by
 * whether they rescan: an unchanged filter must not, and a changed one must drop files that no
 * longer qualify. A second test checks that FileDetail and FileGroup keep equals and hashCode
 * consistent.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import app.book.format.BookFormat;
import app.book.format.FileDetail;
import app.files.model.FileGroup;

import com.miretix.reader.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 3: the All files tab scans storage on the user's go-ahead and lists the books by folder;
 * a rescan drops what is no book any more.
 */
@RunWith(RobolectricTestRunner.class)
public class AllFilesTest {

    @Test
    public void scanListsBooksByFolderFilteredAndCached() throws Exception {
        // dir is the storage root that holds Books; expected row strings are built from its
        // absolute path.
        File dir = storage("Books").getParentFile();
        pdf("Books/Alpha.pdf");
        fb2("Books/Sub/Beta.fb2", "Beta");
        // A .txt file is not a book type, so it must not be among the four rows.
        storage("Books/notes.txt").createNewFile();

        Activity shelf = StartApp.launch();
        // first visit: the scan prompt; its confirm starts the scan
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Four rows means two folder headers, Sub and Books, each with its one book.
        waitFor("scan result", () -> rows(shelf.getWindow().getDecorView()).size() == 4);
        String books = new File(dir, "Books").getAbsolutePath();
        assertEquals(Arrays.asList("dir:" + books + "/Sub", "Beta.fb2", "dir:" + books, "Alpha.pdf"),
                rows(shelf.getWindow().getDecorView()));
        // The scan result is cached to info/info_search_file.json in the app's files directory and
        // must be non-empty.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "info/info_search_file.json").length() > 0);

        // the filter (PDF, EPUB, MOBI, FB2 on): confirmed unchanged it does not scan again;
        // dropping every type is refused and saves nothing
        pdf("Books/Late.pdf");
        // Late.pdf now exists on disk, so the count staying at 4 shows that confirming an
        // unchanged filter did not rescan.
        filter(shelf);
        idle();
        assertEquals(4, rows(shelf.getWindow().getDecorView()).size());
        // Toggling entries 0 to 3 turns off every type; the dialog refuses with a toast and keeps
        // the previous selection.
        filter(shelf, 0, 1, 2, 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_empty_filter), ShadowToast.getTextOfLatestToast());
        // keeping PDF alone rescans with PDFs only
        filter(shelf, 1, 2, 3);
        // Because the refusal saved nothing, toggling 1, 2 and 3 from all-on leaves only PDF; Sub
        // disappears because its only book is an FB2.
        waitFor("filtered scan", () -> rows(shelf.getWindow().getDecorView()).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("dir:" + books, "Alpha.pdf", "Late.pdf")), new HashSet<>(rows(shelf.getWindow().getDecorView())));

        // a listed PDF that is no PDF any more leaves its folder's group on the next scan
        Files.write(new File(dir, "Books/Late.pdf").toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        // Entry 3 turns FB2 back on, which changes the filter and forces a rescan; Late.pdf, now
        // plain text, must not come back even though it passes the type filter by name.
        filter(shelf, 3);
        waitFor("rescan without it", () -> new HashSet<>(rows(shelf.getWindow().getDecorView())).equals(
                new HashSet<>(Arrays.asList("dir:" + books + "/Sub", "Beta.fb2", "dir:" + books, "Alpha.pdf"))));
    }

    @Test
    public void detailsAndGroupsHashAsTheyCompare() {
        // small and big share path and name and differ only in the two numeric arguments.
        FileDetail small = new FileDetail("/b/a.pdf", "a.pdf", BookFormat.Pdf, 1, 1, "", "");
        FileDetail big = new FileDetail("/b/a.pdf", "a.pdf", BookFormat.Pdf, 2, 2, "", "");
        FileDetail other = new FileDetail("/b/c.pdf", "c.pdf", BookFormat.Pdf, 1, 1, "", "");
        // The set keeps one of the two, so equality and hashing ignore those numeric arguments.
        assertEquals(1, new HashSet<>(Arrays.asList(small, big)).size());
        FileGroup both = new FileGroup("/b", Arrays.asList(small, other));
        FileGroup one = new FileGroup("/b", Arrays.asList(big));
        // Equality between groups must be symmetric whichever way it comes out.
        assertEquals(both.equals(one), one.equals(both));
        // Member order does not matter, and big stands in for small because the two details are
        // equal.
        assertEquals(new FileGroup("/b", Arrays.asList(other, big)), both);
        assertEquals(new FileGroup("/b", Arrays.asList(other, big)).hashCode(), both.hashCode());
    }

    /** Opens the type filter, toggles the given entries and confirms. */
    private static void filter(Activity shelf, int... toggles) {
        shelf.findViewById(R.id.btnFilter).performClick();
        idle();
        for (int i : toggles) {
            // Each click toggles the multi-choice entry at that position; toggles start from the
            // saved selection, not from a blank one.
            dialog().getListView().performItemClick(null, i, i);
        }
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
