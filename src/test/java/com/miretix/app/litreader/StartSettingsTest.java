/*
 * Opens an EPUB from the shelf and leaves its reader running, then launches the app again and
 * checks that it goes straight to that book's reader with source 1 and pages made. Through the
 * settings screen both toggles are turned off. A PDF is then written before a further launch,
 * which must show the shelf, list the earlier book from the cached scan and leave the new one out.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.reader.source.model.ReadData;
import app.reader.store.AppSettings;

import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.reader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 and 8: a start after the app was left in a book reopens that book in its reader while
 * "reopen last book" is on, else shows the shelf; the settings' two toggles persist, and the
 * shelf then uses the cached scan only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {

    @Test
    public void startReopensLastBookAndSettingsAreObeyed() throws Exception {
        File gamma = epub("Books/Gamma.epub", "Gamma");
        Activity shelf = StartApp.launch();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        View root = shelf.getWindow().getDecorView();
        waitFor("scan", () -> rows(root).contains("Gamma.epub"));
        row(root, "Gamma.epub").performClick();
        idle();
        // read waits until the book is kept as the recent path, which the next launch depends on.
        read(started(), gamma); // the app is left while the book is open

        Activity reopened = StartApp.launch();
        assertEquals(ReadingActivity.class, reopened.getClass());
        ReadData data = reopened.getIntent().getParcelableExtra("EXTRA_DATA");
        assertEquals(gamma.getAbsolutePath(), data.getFile());
        // Source 1 marks the reopen at start, unlike the 0 a tap on the shelf sends.
        assertEquals(1, data.getSource());
        waitFor("pages", () -> ((ViewPager2) reopened.findViewById(R.id.viewPager)).getAdapter().getItemCount() > 0);

        // Settings are reached from the first shelf's drawer, and start runs the settings screen
        // until it settles.
        menu(shelf, R.id.btnSetting);
        Activity settings = StartApp.start(started());
        // Each click flips one toggle, and the assertions below read the new values from
        // AppSettings without a restart.
        settings.findViewById(R.id.checkStartRecent).performClick();
        settings.findViewById(R.id.checkAutoScan).performClick();
        assertFalse(AppSettings.INSTANCE.getRecentFileRestartEnable());
        assertFalse(AppSettings.INSTANCE.getMainAutoScan());

        // the book is still kept as the last one, but the start shows the shelf; without auto
        // scan the shelf shows the cached result: a book added since is not listed
        assertTrue(AppSettings.INSTANCE.getRecentFileOpen());
        pdf("Books/Beta.pdf");
        Activity again = StartApp.launch();
        assertEquals(MainActivity.class, again.getClass());
        View root2 = again.getWindow().getDecorView();
        // Gamma comes from the earlier scan. The extra idle gives any scan time to add Beta before
        // its absence is checked.
        waitFor("cached list", () -> rows(root2).contains("Gamma.epub"));
        idle();
        assertFalse(rows(root2).contains("Beta.pdf"));
    }
}
