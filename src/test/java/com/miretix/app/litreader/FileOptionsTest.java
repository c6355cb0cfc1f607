/*
 * Tests a file's long-press options. Each step launches or reuses the shelf, opens the options
 * dialog on a row and checks the intents started and the toasts shown. Sharing is checked twice:
 * on the current SDK the chooser carries a FileProvider content URI, and with SDK_INT forced to 23
 * it carries a file URI. Deleting is checked for a file already gone from disk, and for a
 * favourite that must leave disk, list and favourites together.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.miretix.reader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: a file's options share it through the FileProvider and delete it from disk, lists and favourites. */
@RunWith(RobolectricTestRunner.class)
public class FileOptionsTest {

    @Test
    public void shareAndDelete() throws Exception {
        File alpha = pdf("Books/Alpha.pdf");
        File gone = pdf("Books/Gone.pdf");
        Activity shelf = StartApp.launch();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        View root = shelf.getWindow().getDecorView();
        // Three rows means the Books header and the two PDFs.
        waitFor("scan", () -> rows(root).size() == 3);

        row(root, "Alpha.pdf").performLongClick();
        chooseInDialog(R.string.option_share_file);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the shared URI is that inner
        // intent's EXTRA_STREAM.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The FileProvider maps the storage root to "external", so Books/Alpha.pdf keeps its
        // relative path.
        assertEquals("content://com.miretix.reader.fileProvider/external/Books/Alpha.pdf", shared.toString());
        // below API 24 the file goes as its file: URI
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is overwritten through reflection and restored in finally, so later tests see
        // the real level even if the share throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            row(root, "Alpha.pdf").performLongClick();
            chooseInDialog(R.string.option_share_file);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // started() here returns the chooser from the second share, whose stream is the plain file
        // URI.
        assertEquals(Uri.fromFile(alpha), ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // a file already gone from disk cannot be deleted: that is not reported as done
        ShadowToast.reset();
        // The file is removed behind the app's back, so its delete attempt fails.
        gone.delete();
        row(root, "Gone.pdf").performLongClick();
        chooseInDialog(R.string.option_delete_file);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForDialogGone("failed delete");
        // The row staying and no toast appearing together show that the failure was not reported
        // as a success.
        assertTrue(rows(root).contains("Gone.pdf"));
        assertEquals(0, ShadowToast.shownToastCount());

        // a favourite deleted leaves the disk, the list and the favourites
        row(root, "Alpha.pdf").performLongClick();
        // Marking it a favourite first means the delete must also clear it from favourites.
        chooseInDialog(R.string.option_add_favorite);
        row(root, "Alpha.pdf").performLongClick();
        chooseInDialog(R.string.option_delete_file);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("delete", () -> !alpha.exists() && !rows(root).contains("Alpha.pdf"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_file_delete), ShadowToast.getTextOfLatestToast());
        menu(shelf, R.id.btnFavorite);
        // The empty layout becoming visible on the favourites page shows that no favourite is
        // left.
        waitFor("no favourites", () -> shelf.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
    }
}
