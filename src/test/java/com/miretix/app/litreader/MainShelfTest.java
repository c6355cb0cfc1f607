/*
 * Runs one shelf through a single scripted session in which each step depends on the state the
 * previous one left. It launches through StartApp and turns down the first scan prompt, then
 * switches tabs through the drawer menu and checks the top bar's title and button visibility with
 * assertShelf. Next it switches to the grid, writes a PDF into storage, presses refresh to get it
 * listed and checks that the grid survives. Finally it presses Back and expects a home-screen
 * intent.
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the shelf's tabs set its title and buttons; grid, refresh and Back do their part. */
@RunWith(RobolectricTestRunner.class)
public class MainShelfTest {

    @Test
    public void tabsButtonsGridRefreshAndBack() throws Exception {
        Activity shelf = StartApp.launch();
        // The launch leaves the scan prompt showing, and it must be answered before the drawer can
        // be used.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE); // no scan now
        assertShelf(shelf, "All files", View.VISIBLE, View.VISIBLE);

        menu(shelf, R.id.btnFolder);
        assertShelf(shelf, "Folders", View.GONE, View.GONE);
        menu(shelf, R.id.btnRecent);
        assertShelf(shelf, "Recents", View.VISIBLE, View.GONE);
        assertTrue(shelf.findViewById(R.id.btnRecent).isSelected());

        shelf.findViewById(R.id.btnGird).performClick();
        idle();
        RecyclerView list = shelf.findViewById(R.id.recycleView);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // refresh on All files scans, also when the first prompt was turned down
        menu(shelf, R.id.btnAllFile);
        // The file is written after launch and after the prompt was declined, so it can only
        // appear through the refresh scan.
        pdf("Books/Alpha.pdf");
        shelf.findViewById(R.id.btnRefresh).performClick();
        View root = shelf.getWindow().getDecorView();
        waitFor("refresh", () -> rows(root).contains("Alpha.pdf"));
        // The layout is checked again after the refresh, because the grid choice must still hold
        // once the list is refilled.
        assertTrue(((RecyclerView) shelf.findViewById(R.id.recycleView)).getLayoutManager() instanceof GridLayoutManager);

        // Back on the shelf leaves it for the home screen
        ((FragmentActivity) shelf).getOnBackPressedDispatcher().onBackPressed();
        idle();
        // started() reads the next intent Robolectric recorded, so Back must have asked to start
        // something and not only finished the shelf.
        Intent home = started();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Each visibility argument covers a pair of buttons: search goes with the grid toggle, and
     * refresh goes with the filter.
     */
    private static void assertShelf(Activity shelf, String title, int search, int refresh) {
        assertEquals(title, ((TextView) shelf.findViewById(R.id.titleTextTopBar)).getText().toString());
        assertEquals(search, shelf.findViewById(R.id.btnSearch).getVisibility());
        assertEquals(search, shelf.findViewById(R.id.btnGird).getVisibility());
        assertEquals(refresh, shelf.findViewById(R.id.btnRefresh).getVisibility());
        assertEquals(refresh, shelf.findViewById(R.id.btnFilter).getVisibility());
    }
}
