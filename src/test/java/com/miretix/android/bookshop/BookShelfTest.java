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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.book.format.BookFormat;
import app.reader.source.ReaderLauncher;

import com.bumptech.glide.Glide;
import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.reader.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        File dracula = new File(app.getFilesDir(), "StoreBooks_download/planet_dracula.epub");
        dracula.getParentFile().mkdirs();
        Files.write(dracula.toPath(), BookShopTest.epub("Dracula", 0));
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
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1); // the add tile

        // a local book read from the app's shelf joins the shop's shelf
        read(main, local);
        waitFor(() -> names(grid).equals(Collections.singletonList("Local Notes.epub")));

        // a shop book, from its detail screen (the add tile leads back to the catalogue)
        row(grid, 1).performClick();
        idle();
        RecyclerView catalogue = BookShopTest.shopList(shop);
        waitFor(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() == 80);
        row(catalogue, 60).performClick();
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup().get();
        View add = detail.findViewById(R.id.btnAddShelf);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> detail.findViewById(R.id.layoutShelfAdded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.getVisibility());

        shop.findViewById(R.id.btnShelf).performClick();
        idle();
        RecyclerView shelf = topScreen(shop).findViewById(R.id.recycleView);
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
        row(again, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> names(again).equals(Collections.singletonList("Dracula")));
        assertTrue(local.exists());

        // deleting the shop book's download (the shop's Downloads, long press) drops it too
        shop.findViewById(R.id.btnDownloads).performClick();
        idle();
        RecyclerView downloads = topScreen(shop).findViewById(R.id.recycleView);
        waitFor(() -> downloads.getAdapter() != null && downloads.getAdapter().getItemCount() == 1);
        row(downloads, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> !dracula.exists());
        shop.findViewById(R.id.btnShelf).performClick();
        idle();
        RecyclerView last = topScreen(shop).findViewById(R.id.recycleView);
        waitFor(() -> names(last).isEmpty() && last.getAdapter().getItemCount() == 1);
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReadingActivity> reader = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        waitFor(() -> page(reader.get()) != null && page(reader.get()).getPageNumberView().length() > 0);
        reader.pause().stop().destroy();
        idle();
    }

    /** The names on the grid's book tiles, in order (the add tile has none). */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.nameText);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
