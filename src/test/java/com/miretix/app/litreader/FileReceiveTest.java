/*
 * Tests FileReceiveActivity with intents from other apps. Each intent is first resolved through
 * the manifest, then handed to a built activity; the reader it starts is read back from its
 * ReadData extra. A file: URI reaches a PDF reader as its URI string, or another reader as its
 * path. A content URI's file is copied, so it is compared by name and bytes. Refused intents must
 * show the given message, finish on confirm and start nothing.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.reader.source.model.ReadData;

import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.pdf.PdfReadActivity;
import com.miretix.reader.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 9: files sent or shown from other apps: a PDF uri goes to the PDF reader, other files to
 * their reader through a path (a content uri's file is copied); an image or an unreadable file
 * gets its error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FileReceiveTest {

    @Test
    public void receivedFilesOpenInTheirReader() throws Exception {
        File alpha = pdf("Inbox/Alpha.pdf");
        File beta = fb2("Inbox/Beta.fb2", "Beta");

        // ACTION_VIEW with the PDF MIME type goes to the PDF reader.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(alpha), "application/pdf");
        ReadData pdf = opened(receive(view), PdfReadActivity.class);
        // The PDF reader receives the URI string unchanged, not a path.
        assertEquals(Uri.fromFile(alpha).toString(), pdf.getUriString());

        Intent sendFile = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(beta));
        // For a file: URI the reader gets the original absolute path, with no copy made.
        assertEquals(beta.getAbsolutePath(), opened(receive(sendFile), ReadingActivity.class).getFile());

        // A content URI served by the app's own FileProvider; the receiver copies the file, so the
        // copy's path differs from beta's.
        Uri content = Uri.parse("content://com.miretix.reader.fileProvider/external/Inbox/Beta.fb2");
        Intent sendContent = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, content);
        File copy = new File(opened(receive(sendContent), ReadingActivity.class).getFile());
        assertEquals("Beta.fb2", copy.getName());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(beta.toPath()), Files.readAllBytes(copy.toPath())));

        // an image is turned away; a file that cannot be read is reported
        refused(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(alpha)),
                R.string.error_not_support_file);
        // Gone.fb2 was never written, so opening this content URI fails with the open-failure
        // message.
        refused(new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.miretix.reader.fileProvider/external/Inbox/Gone.fb2")),
                R.string.error_open_file_fail);
    }

    /**
     * Checks the dialog's message text, confirms it, then requires that the receiver is finishing
     * and that no activity was started.
     */
    private static void refused(Intent intent, int message) {
        Activity receiver = receive(intent);
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(receiver.isFinishing());
        assertNull(started());
    }

    /** Hands the intent to the activity the manifest picks for it. */
    private static Activity receive(Intent intent) {
        // Resolving through the package manager first checks that the manifest's intent filters
        // route this intent to FileReceiveActivity before it is built directly.
        assertEquals(FileReceiveActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(FileReceiveActivity.class, intent).setup().get();
        // Lets the receiver's posted work run so the reader or the dialog is in place before the
        // caller checks.
        idle();
        return activity;
    }

    /**
     * Requires that the receiver started the expected reader class and is itself finishing, then
     * returns the ReadData it passed.
     */
    private static ReadData opened(Activity receiver, Class<?> reader) {
        Intent intent = started();
        assertEquals(reader.getName(), intent.getComponent().getClassName());
        assertTrue(receiver.isFinishing());
        ReadData data = intent.getParcelableExtra("EXTRA_DATA");
        // Every accepted path must set the same source value, 2.
        assertEquals(2, data.getSource());
        return data;
    }
}
