package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.bookstate.SavedBookStore;
import app.reader.source.model.ReadData;
import app.reader.store.AppSettings;

import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.pdf.PdfReadActivity;
import com.miretix.reader.R;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 1 and 8: the splash reopens the last book while "reopen last book" is on, else opens the
 * shelf; the settings' two toggles persist, and the shelf then uses the cached scan only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {

    @Test
    public void splashReopensLastBookAndSettingsAreObeyed() throws Exception {
        File alpha = pdf("Books/Alpha.pdf");
        ReadData book = new ReadData(0, alpha.getAbsolutePath(), "", 0, "Alpha", "", "", "");
        SavedBookStore.INSTANCE.saveBook(book); // as the reader does while a book is open
        Intent reopened = splash();
        assertEquals(PdfReadActivity.class.getName(), reopened.getComponent().getClassName());
        ReadData data = reopened.getParcelableExtra("EXTRA_DATA");
        assertEquals(alpha.getAbsolutePath(), data.getFile());
        assertEquals(1, data.getSource());

        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity shelf = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("scan", () -> rows(shelf.getWindow().getDecorView()).contains("Alpha.pdf"));
        menu(shelf, R.id.btnSetting);
        Activity settings = StartApp.start(started());
        settings.findViewById(R.id.checkStartRecent).performClick();
        settings.findViewById(R.id.checkAutoScan).performClick();
        assertFalse(AppSettings.INSTANCE.getRecentFileRestartEnable());
        assertFalse(AppSettings.INSTANCE.getMainAutoScan());

        SavedBookStore.INSTANCE.saveBook(book);
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());

        // without auto scan a new shelf shows the cached result: a book added since is not listed
        pdf("Books/Beta.pdf");
        Activity again = StartApp.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View root = again.getWindow().getDecorView();
        waitFor("cached list", () -> rows(root).contains("Alpha.pdf"));
        idle();
        assertFalse(rows(root).contains("Beta.pdf"));
    }

    /** Starts the launcher activity, lets its wait pass, and gives what it opened. */
    private static Intent splash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return started();
    }
}
