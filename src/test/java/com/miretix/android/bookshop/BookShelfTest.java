/*
 * Drives the book shop's shelf end to end under Robolectric, starting from the main activity. Each
 * next activity is built by hand from the intent the previous one recorded. Helpers from
 * BookShopTest supply EPUB bytes, idling, waiting, row lookup and the current top screen. Two
 * further tests call ShelfViewModel and BookShelfAdapter directly. One checks that quick
 * successive store-book changes all persist; the other checks that a tile rebound before an
 * asynchronous file cover arrives keeps the later book's badge. Glide is torn down after each
 * test.
 */
package com.miretix.android.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.miretix.android.bookshop.BookShopTest.idle;
import static com.miretix.android.bookshop.BookShopTest.page;
import static com.miretix.android.bookshop.BookShopTest.row;
import static com.miretix.android.bookshop.BookShopTest.topScreen;
import static com.miretix.android.bookshop.BookShopTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.book.format.BookFormat;
import app.cover.cache.CoverCache;
import app.reader.source.ReaderLauncher;

import com.bumptech.glide.Glide;
import com.miretix.android.bookshop.adapter.BookShelfAdapter;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.BookshelfItem;
import com.miretix.android.bookshop.detail.ShelfViewModel;
import com.miretix.android.bookshop.store.BookListStore;
import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.reader.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop's shelf, from the app's start: a shop book added on its detail screen and a local
 * book read in the e-book reader show in the shelf grid and its search; reading a book again
 * moves it to the front, a long press removes one, and deleting a download drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void shelfTakesShopBooksAndReadBooksAndDropsDeletedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download is named after the planet_dracula id, so the shop book added later already
        // has a file. The Downloads screen lists that file and later deletes it.
        File dracula = new File(app.getFilesDir(), "StoreBooks_download/planet_dracula.epub");
        dracula.getParentFile().mkdirs();
        Files.write(dracula.toPath(), BookShopTest.epub("Dracula", 0));
        // This book lies outside the download folder and is opened directly through
        // ReaderLauncher.
        File local = new File(app.getFilesDir(), "Local Notes.epub");
        Files.write(local.toPath(), BookShopTest.epub("Local Notes", 0));

        // the shelf's drawer, Book shop; the shelf opens empty
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMenu).performClick();
        main.findViewById(R.id.btnBookShop).performClick();
        FragmentActivity shop = Robolectric.buildActivity(BookShopActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        shop.findViewById(R.id.btnShelf).performClick();
        idle();
        RecyclerView grid = topScreen(shop).findViewById(R.id.recycleView);
        // A count of one means only the add tile is present, so the shelf starts empty.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1); // the add tile

        // a local book read from the app's shelf joins the shop's shelf
        read(main, local);
        waitFor(() -> names(grid).equals(Collections.singletonList("Local Notes.epub")));

        // a shop book, from its detail screen (the add tile leads back to the catalogue)
        row(grid, 1).performClick();
        idle();
        RecyclerView catalogue = BookShopTest.shopList(shop);
        // Row 60 can only be clicked once the catalogue holds its 80 rows.
        waitFor(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() == 80);
        row(catalogue, 60).performClick();
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        View add = detail.findViewById(R.id.btnAddShelf);
        // The add button shows only after the detail screen has loaded. Once clicked it hides, and
        // the added-to-shelf layout appears.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> detail.findViewById(R.id.layoutShelfAdded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.getVisibility());

        shop.findViewById(R.id.btnShelf).performClick();
        idle();
        // The grid is fetched again from the current top screen after navigating back to the
        // shelf.
        RecyclerView shelf = topScreen(shop).findViewById(R.id.recycleView);
        // The shop book, added last, is first.
        waitFor(() -> names(shelf).equals(Arrays.asList("Dracula", "Local Notes.epub")));
        assertEquals(3, shelf.getAdapter().getItemCount()); // and the add tile

        // tapping the local book opens it in the reader; read again, it moves to the front
        row(shelf, 1).performClick();
        read(shop, null);
        waitFor(() -> names(shelf).equals(Arrays.asList("Local Notes.epub", "Dracula")));

        // the shelf's search
        shop.findViewById(R.id.btnSearch).performClick();
        idle();
        View search = topScreen(shop);
        ((EditText) search.findViewById(R.id.searchText)).setText("drac");
        RecyclerView found = search.findViewById(R.id.recycleView);
        waitFor(() -> names(found).equals(Collections.singletonList("Dracula")));
        shop.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // a long press removes the local book
        RecyclerView again = topScreen(shop).findViewById(R.id.recycleView);
        waitFor(() -> names(again).size() == 2);
        // The first dialog item removes the shelf entry only, since the file must still exist
        // afterwards.
        row(again, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> names(again).equals(Collections.singletonList("Dracula")));
        assertTrue(local.exists());

        // deleting the shop book's download (the shop's Downloads, long press) drops it too
        shop.findViewById(R.id.btnDownloads).performClick();
        idle();
        RecyclerView downloads = topScreen(shop).findViewById(R.id.recycleView);
        waitFor(() -> downloads.getAdapter() != null && downloads.getAdapter().getItemCount() == 1);
        // Here the first dialog item deletes the downloaded file, and the shelf must then drop the
        // shop book as well.
        row(downloads, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> !dracula.exists());
        shop.findViewById(R.id.btnShelf).performClick();
        idle();
        RecyclerView last = topScreen(shop).findViewById(R.id.recycleView);
        // No names and a single adapter item mean only the add tile is left.
        waitFor(() -> names(last).isEmpty() && last.getAdapter().getItemCount() == 1);
    }

    /** Two changes made before the main thread runs are both kept, in memory and in storage. */
    @Test
    public void quickShelfChangesAreAllKept() throws Exception {
        ShelfViewModel shelf = ShelfViewModel.Companion.getInstance();
        ShelfViewModel.loadShelf$default(shelf, null, 1, null);
        // Waits for the first shelf load, so the two changes below apply to a loaded shelf.
        waitFor(() -> shelf.getShelfItems().getValue() != null);
        shelf.setStoreBook("planet_emma", "emma.epub", "Emma", true);
        shelf.setStoreBook("planet_dracula", "dracula.epub", "Dracula", true);
        // both are made on the background thread; the main looper runs only afterwards
        long end = System.currentTimeMillis() + 60_000;
        // Polls storage, not the view model, until the second change is stored. Only then is the
        // main looper idled, so both changes are made before it runs.
        while (titles(BookListStore.INSTANCE.loadStoredBooks()).indexOf("Dracula") < 0) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        idle();
        // Dracula, set last, leads both in memory and in storage.
        assertEquals(Arrays.asList("Dracula", "Emma"), titles(shelf.getShelfList()));
        assertEquals(Arrays.asList("Dracula", "Emma"), titles(BookListStore.INSTANCE.loadStoredBooks()));
        shelf.removeItem(shelf.getShelfList().get(0));
        shelf.removeItem(shelf.getShelfList().get(1));
        waitFor(() -> shelf.getShelfList().isEmpty());
    }

    /** A tile rebound from a local file to a shop book before the file's cover lands keeps the shop book's badge. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLateFileCoverStaysOffARecycledShopTile() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Local.pdf");
        // A one-page blank PDF written with PDFBox gives the local entry a real file to render a
        // cover from.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfAdapter adapter = new BookShelfAdapter(activity, Glide.with(activity), false);
        adapter.setItems(Arrays.asList(
                new BookShelfAdapter.ShelfEntry(new BookshelfItem.LocalItem("Local.pdf", 0L, pdf.getPath()), null),
                new BookShelfAdapter.ShelfEntry(new BookshelfItem.StoreItem("Dracula", 0L, "", "planet_dracula"),
                        new BookInfo("planet_dracula", 0, 1, "Dracula", new ArrayList<>(), "en", "1897", new ArrayList<>(), 0L, 0))));
        // A single holder, created with view type 1, is bound to both positions in turn, the way a
        // recycled tile would be.
        RecyclerView.ViewHolder tile = adapter.createViewHolder(new FrameLayout(activity), 1);
        adapter.bindViewHolder(tile, 0);
        // the file's cover is rendered on the background thread and handed to the main looper
        long end = System.currentTimeMillis() + 60_000;
        // Once CoverCache holds the file's cover, the render is done. Its hand-off to the main
        // looper is still pending, because the looper has not been idled.
        while (CoverCache.Companion.getInstance().get(pdf.getPath()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The tile is rebound to the store book before the pending cover is delivered. The idles
        // that follow let that late delivery run, and the badge must still read EPUB afterwards.
        adapter.bindViewHolder(tile, 1);
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("EPUB", ((TextView) tile.itemView.findViewById(R.id.typeText)).getText().toString());
    }

    private static List<String> titles(List<BookshelfItem> items) {
        List<String> titles = new ArrayList<>();
        for (BookshelfItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * Reads a book in the e-book reader until its first page shows, then closes it: the book is
     * opened by the shelf's ReaderLauncher from the given activity, or (book null) the reader is
     * the one that activity has just started.
     */
    private static void read(Activity from, File book) throws Exception {
        if (book != null) {
            ReaderLauncher.instance.openPath(from, book.getPath(), BookFormat.Epub, 0);
        }
        // Whether the reader was opened here or by an earlier click, it is taken from the
        // activity's last recorded intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReadingActivity> reader = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        // The reader counts as open once its page view shows a page number.
        waitFor(() -> page(reader.get()) != null && page(reader.get()).getPageNumberView().length() > 0);
        reader.pause().stop().destroy();
        idle();
    }

    /** The names on the grid's book tiles, in order (the add tile has none). */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Holders exist only for laid-out positions, and the add tile has no nameText, so both
            // cases add nothing to the list.
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.nameText);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
