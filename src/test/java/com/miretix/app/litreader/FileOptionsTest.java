package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.miretix.reader.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a file's options share it through the FileProvider and delete it from disk and lists. */
@RunWith(RobolectricTestRunner.class)
public class FileOptionsTest {

    @Test
    public void shareAndDelete() throws Exception {
        File alpha = pdf("Books/Alpha.pdf");
        File gone = pdf("Books/Gone.pdf");
        Activity shelf = StartApp.launch();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        View root = shelf.getWindow().getDecorView();
        waitFor("scan", () -> rows(root).size() == 3);

        row(root, "Alpha.pdf").performLongClick();
        chooseInDialog(R.string.option_share_file);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.miretix.reader.fileProvider/external/Books/Alpha.pdf", shared.toString());

        row(root, "Alpha.pdf").performLongClick();
        chooseInDialog(R.string.option_delete_file);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("delete", () -> !alpha.exists() && rows(root).equals(Arrays.asList(rows(root).get(0), "Gone.pdf")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_file_delete), ShadowToast.getTextOfLatestToast());

        // a file already gone from disk cannot be deleted: that is not reported as done
        ShadowToast.reset();
        gone.delete();
        row(root, "Gone.pdf").performLongClick();
        chooseInDialog(R.string.option_delete_file);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("failed delete", () -> !shelf.isFinishing() && rows(root).contains("Gone.pdf"));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
