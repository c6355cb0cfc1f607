/*
 * Tests the Folders page from a start with storage permissions denied. It checks the access prompt
 * and the permission requests, then grants access and replays the result by hand. It then browses
 * into Books and back and opens a file, checking rows, type badges, breadcrumbs and the saved
 * folder. Rows are read from a RecyclerView that is measured and laid out by hand so its children
 * exist. A last part drives FileListViewModel directly with a directory whose listFiles returns
 * null.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.book.format.BookFormat;
import app.book.format.FileTypes;
import app.file.support.SupportedTypes;
import app.reader.source.model.ReadData;
import app.reader.store.AppSettings;
import app.search.files.FileListViewModel;
import app.util.TaskState;

import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.pdf.PdfReadActivity;
import com.miretix.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 6: the Folders tab (and the menu's Folders) asks for storage access, then lists folders
 * before supported files (each with its type's badge), with breadcrumbs and a parent button; a
 * tapped file opens. A folder whose listing fails shows empty.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {

    @Test
    public void browseFoldersAfterTheStoragePermission() throws Exception {
        File alpha = pdf("Books/Alpha.pdf");
        fb2("Books/Beta.fb2", "Beta");
        // Creates an empty Sub folder; x itself is never created.
        storage("Books/Sub/x").getParentFile().mkdirs();
        // A .jpg is not a supported type and must not be listed.
        storage("Books/photo.jpg").createNewFile();
        AppSettings.INSTANCE.init();
        // The stored main page is set before launch, so the activity reads it at start.
        AppSettings.INSTANCE.setMainFileSourcePage(3);
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both permissions denied, the page shows the permission prompt instead of a listing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storagePermissions);
        Activity shelf = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        // no access: the prompt's button asks for it; so does Folders in the menu, whose tab
        // opens once access is granted
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.permissionLayout).getVisibility());
        shelf.findViewById(R.id.btnSearchTap).performClick();
        // The first request is kept so its request code can be replayed after granting.
        ShadowActivity.PermissionsRequest asked = shadowOf(shelf).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        menu(shelf, R.id.btnRecent);
        menu(shelf, R.id.btnFolder);
        // Choosing Folders from the menu issues a fresh request, while the title stays on Recents
        // until access arrives.
        assertNotSame(asked, shadowOf(shelf).getLastRequestedPermission());
        assertEquals("Recents", ((TextView) shelf.findViewById(R.id.titleTextTopBar)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storagePermissions);
        // The test delivers the permission result itself, reusing the first request's code, after
        // the shadow grants access.
        shelf.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("storage root", () -> folderRows(shelf).contains("Books"));
        assertEquals("Folders", ((TextView) shelf.findViewById(R.id.titleTextTopBar)).getText().toString());
        // At the storage root the trail has only the root crumb.
        assertEquals(Arrays.asList("Internal storage"), crumbs(shelf));

        tap(shelf, "Books");
        // Folders come before files, and photo.jpg is absent.
        waitFor("Books", () -> folderRows(shelf).equals(Arrays.asList("Sub", "Alpha.pdf", "Beta.fb2")));
        // each file's badge has its own type's colour
        assertEquals(FileTypes.getTypeColor(BookFormat.Pdf), badgeColor(shelf, "Alpha.pdf"));
        assertEquals(FileTypes.getTypeColor(BookFormat.Fb2), badgeColor(shelf, "Beta.fb2"));
        assertEquals(Arrays.asList("Internal storage", "Books"), crumbs(shelf));
        // Opening a folder stores its path as the folder page's saved path.
        assertEquals(alpha.getParent(), AppSettings.pathHelper.requireInstance().getMainFolderPagePath());

        shelf.findViewById(R.id.btnParentFolder).performClick();
        waitFor("parent", () -> folderRows(shelf).contains("Books"));
        tap(shelf, "Books");
        waitFor("Books again", () -> folderRows(shelf).contains("Alpha.pdf"));
        // The folder must be reopened because the parent button left the root listing showing.
        tap(shelf, "Alpha.pdf");
        Intent opened = started();
        assertEquals(PdfReadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(alpha.getAbsolutePath(), ((ReadData) opened.getParcelableExtra("EXTRA_DATA")).getFile());

        // a folder whose listing fails shows empty
        File unlisted = new File(alpha.getParent()) {
            @Override
            public File[] listFiles() {
                return null; // as on an I/O error
            }
        };
        FileListViewModel model = new FileListViewModel();
        model.loadDirectory(unlisted, SupportedTypes.FACTORY.getDefault().getTypes());
        // Loading is asynchronous, so the test waits until the state leaves Running.
        waitFor("listing", () -> model.getState().getValue() != TaskState.Running);
        // A null listing ends as Success with an empty list, not as an error.
        assertEquals(TaskState.Success, model.getState().getValue());
        assertTrue(model.getFiles().getValue().isEmpty());
    }

    /**
     * Finds the file row whose nameText matches and reads the fill colour of its type badge; rows
     * without nameText are skipped.
     */
    private static int badgeColor(Activity shelf, String name) {
        RecyclerView list = laidOut(shelf);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.nameText);
            if (text != null && text.getText().toString().equals(name)) {
                return ((GradientDrawable) row.findViewById(R.id.imgTypeBg).getBackground()).getColor().getDefaultColor();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Measures and lays out the list exactly at 720 by 4000 px so it creates child rows; the
     * height keeps these short folders fully on screen.
     */
    private static RecyclerView laidOut(Activity shelf) {
        RecyclerView list = shelf.findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    private static List<String> folderRows(Activity shelf) {
        List<String> rows = new ArrayList<>();
        // A hidden list, as under the permission prompt, yields no rows so waitFor keeps polling.
        if (shelf.findViewById(R.id.recycleView).getVisibility() != View.VISIBLE) {
            return rows;
        }
        RecyclerView list = laidOut(shelf);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Folder rows name themselves in dirNameText and file rows in nameText.
            TextView name = row.findViewById(R.id.dirNameText) != null ? row.findViewById(R.id.dirNameText) : row.findViewById(R.id.nameText);
            rows.add(name.getText().toString());
        }
        return rows;
    }

    /**
     * Clicks the first row with that name and idles so the navigation or reader launch it triggers
     * has run; fails if no row matches.
     */
    private static void tap(Activity shelf, String name) {
        RecyclerView list = laidOut(shelf);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.dirNameText) != null ? row.findViewById(R.id.dirNameText) : row.findViewById(R.id.nameText);
            if (text.getText().toString().equals(name)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Each child of contentLayout is one breadcrumb, read from its nameText.
     */
    private static List<String> crumbs(Activity shelf) {
        ViewGroup trail = shelf.findViewById(R.id.contentLayout);
        List<String> crumbs = new ArrayList<>();
        for (int i = 0; i < trail.getChildCount(); i++) {
            crumbs.add(((TextView) trail.getChildAt(i).findViewById(R.id.nameText)).getText().toString());
        }
        return crumbs;
    }
}
