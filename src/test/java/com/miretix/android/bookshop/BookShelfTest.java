package com.miretix.android.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miretix.reader.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.reader.common.AppCore;

/**
 * The shop's shelf: a shop book added on its detail screen and a local file opened in a reader
 * show in the shelf grid and its search; removing, reopening and deleting change it. Named by
 * string like BookShopTest, and skipped until the shelf is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    private static final String SHOP = "com.miretix.android.bookshop.BookShopActivity";
    private static final String DETAIL = "com.miretix.android.bookshop.BookDetailActivity";

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void shelfTakesShopBooksAndOpenedFilesAndDropsDeletedOnes() throws Exception {
        assumeTrue("the shelf is not in the build yet", exists("com.miretix.android.bookshop.BookShelfFragment"));
        Application app = RuntimeEnvironment.getApplication();
        AppCore.INSTANCE.initApplication(app);
        Object receiver = Class.forName("app.readevents.ReadReceiver").getField("companion").get(null);
        if (app.getClass() == Application.class) {
            // what the app's start does: the shared receiver hears the readers' broadcasts
            Object shared = receiver.getClass().getMethod("getInstance").invoke(receiver);
            receiver.getClass().getMethod("register", Context.class, shared.getClass()).invoke(receiver, app, shared);
        }
        FragmentActivity shop = (FragmentActivity) Robolectric.buildActivity(activityClass(SHOP)).setup().get();
        RecyclerView catalogue = shop.getSupportFragmentManager().findFragmentById(R.id.shopListFragment).getView()
                .findViewById(R.id.recycleView);
        waitFor(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() == 80);

        // a shop book, from its detail screen
        row(catalogue, 60).performClick();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(activityClass(DETAIL), intent).setup().get();
        View add = detail.findViewById(R.id.btnAddShelf);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        waitFor(() -> detail.findViewById(R.id.layoutShelfAdded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.getVisibility());

        // a local file, as a reader announces it when it opens it
        File local = new File(app.getFilesDir(), "Local Notes.txt");
        Files.write(local.toPath(), "notes".getBytes());
        Parcelable data = (Parcelable) Class.forName("app.reader.source.model.ReadData")
                .getConstructor(int.class, String.class, String.class, int.class, String.class, String.class,
                        String.class, String.class)
                .newInstance(0, local.getPath(), "", 0, "Local Notes", "", "", "");
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("ACTION_BOOK_OPENED").putExtra("EXTRA_DATA", data));

        shop.findViewById(R.id.btnShelf).performClick();
        idle();
        RecyclerView grid = topScreen(shop).findViewById(R.id.recycleView);
        waitFor(() -> names(grid).size() == 2);
        assertEquals("Local Notes", names(grid).get(0));
        assertEquals("Dracula", names(grid).get(1));
        assertEquals(3, grid.getAdapter().getItemCount()); // and the add tile

        // the shelf's search
        shop.findViewById(R.id.btnSearch).performClick();
        idle();
        View search = topScreen(shop);
        ((EditText) search.findViewById(R.id.searchText)).setText("drac");
        RecyclerView found = search.findViewById(R.id.recycleView);
        waitFor(() -> names(found).size() == 1);
        assertEquals("Dracula", names(found).get(0));
        shop.getOnBackPressedDispatcher().onBackPressed();
        idle();

        // remove the shop book with a long press
        RecyclerView shelf = topScreen(shop).findViewById(R.id.recycleView);
        waitFor(() -> names(shelf).size() == 2);
        row(shelf, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> names(shelf).size() == 1);

        // a deleted file leaves the shelf
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("ACTION_FILE_DELETED").putExtra("EXTRA_FILE", local.getPath()));
        waitFor(() -> names(shelf).isEmpty());
        assertEquals(1, shelf.getAdapter().getItemCount());
    }

    private static View topScreen(FragmentActivity shop) {
        Fragment host = shop.getSupportFragmentManager().findFragmentById(R.id.topFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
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

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static boolean exists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
