/*
 * Puts a PDF and an EPUB into storage, accepts the scan, and opens each book through open, which
 * checks the reader intent and runs the reader until it holds the book. The Recents tab must then
 * list the books newest first, with covers in the colours ShelfDriver drew into the files. A
 * favourite added from the long-press dialog gets a star, fills the Favourites tab, is written to
 * the app's favourites JSON and shows again on a newly started shelf. Removing that favourite
 * leaves the empty layout. Native graphics mode makes the covers real bitmaps whose pixels can be
 * read.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.reader.source.model.ReadData;

import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.pdf.PdfReadActivity;
import com.miretix.reader.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 4 and the opening of books: a tapped book starts its reader with its ReadData, the reader
 * opens it, and its read event puts it in Recents (newest first, with its cover: the EPUB's own
 * image, the PDF's first page); the star follows the favourites, which stay after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentsFavoritesTest {

    @Test
    public void openedBooksShowInRecentsAndFavouritesPersist() throws Exception {
        File alpha = pdf("Books/Alpha.pdf");
        File gamma = epub("Books/Gamma.epub", "Gamma");
        Activity shelf = StartApp.launch();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        View root = shelf.getWindow().getDecorView();
        // There are three rows for two files, because rows also counts title rows and reports them
        // as "dir:" entries.
        waitFor("scan", () -> rows(root).size() == 3);

        open(root, "Alpha.pdf", PdfReadActivity.class, alpha);
        open(root, "Gamma.epub", ReadingActivity.class, gamma);

        menu(shelf, R.id.btnRecent);
        assertEquals("Recents", ((TextView) shelf.findViewById(R.id.titleTextTopBar)).getText().toString());
        // Gamma was opened last, so it must come first.
        waitFor("recents", () -> rows(root).equals(Arrays.asList("Gamma.epub", "Alpha.pdf")));
        // coverColor gives 0 while a row still shows its type icon, so the wait holds until both
        // rows show bitmaps of the colours drawn into the files.
        waitFor("covers", () -> coverColor(row(root, "Gamma.epub")) == EPUB_COLOR && coverColor(row(root, "Alpha.pdf")) == PDF_COLOR);

        // the star shows on the favourite only
        row(root, "Alpha.pdf").performLongClick();
        chooseInDialog(R.string.option_add_favorite);
        waitFor("star", () -> row(root, "Alpha.pdf").findViewById(R.id.imageFavorite).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(root, "Gamma.epub").findViewById(R.id.imageFavorite).getVisibility());
        menu(shelf, R.id.btnFavorite);
        waitFor("favourites", () -> rows(root).equals(Collections.singletonList("Alpha.pdf")));
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "info/info_favorites.json");
        // A JSON writer may escape slashes as "\/", so those are turned back into "/" before the
        // absolute path is searched for.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).replace("\\/", "/").contains(alpha.getAbsolutePath()));

        // a new shelf opens on the Favourites tab with the favourite
        shelf.finish();
        Activity again = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View root2 = again.getWindow().getDecorView();
        waitFor("favourites again", () -> rows(root2).equals(Collections.singletonList("Alpha.pdf")));

        // removing the last favourite leaves the empty layout
        row(root2, "Alpha.pdf").performLongClick();
        chooseInDialog(R.string.option_remove_favorite);
        waitFor("empty", () -> again.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
    }

    /** Taps the row, checks the reader asked for, lets it open the book, then leaves it. */
    private static void open(View root, String name, Class<?> reader, File file) {
        row(root, name).performClick();
        idle();
        Intent intent = started();
        assertEquals(reader.getName(), intent.getComponent().getClassName());
        ReadData data = intent.getParcelableExtra("EXTRA_DATA");
        assertEquals(file.getAbsolutePath(), data.getFile());
        // Source 0 is what a tap on the shelf sends, while StartSettingsTest expects 1 for the
        // reopen at start.
        assertEquals(0, data.getSource());
        // The reader is taken through pause, stop and destroy so that leaving it runs its full
        // shutdown before the next book is tapped.
        read(intent, file).pause().stop().destroy();
        idle();
    }
}
