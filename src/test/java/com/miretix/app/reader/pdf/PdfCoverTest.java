/*
 * Checks the shelf's file list end to end on real PDFs. Four files are written into the Books
 * folder of external storage, the app is launched and its first-scan prompt is accepted, and the
 * list is polled until it holds exactly the two readable PDFs. The list is then given a size and
 * laid out so the good PDF's row exists. Its type image is polled until the rendered cover
 * arrives, and that cover is checked for size and first-page colour. files, row and waitFor are
 * the polling helpers, and waitFor pumps the main looper between checks so work posted from
 * background rendering gets run.
 */
package com.miretix.app.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.bitmap.BitmapTagDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.litreader.StartApp;
import com.miretix.app.litreader.main.e.FileItemData;
import com.miretix.app.litreader.main.e.FileListAdapter;
import com.miretix.reader.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 6: the shelf's file list shows a PDF's first page as its cover and leaves damaged PDFs out
 * (a protected one stays: it is a PDF).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfCoverTest {

    @Test
    public void shelfShowsTheFirstPageAsCoverAndLeavesDamagedPdfsOut() throws Exception {
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        books.mkdirs();
        File good = PdfFiles.write(new File(books, "good.pdf"), 2, false, null);
        PdfFiles.write(new File(books, "locked.pdf"), 1, false, "secret");
        // The first 40 bytes of the good PDF make a cut-off file that starts like a PDF but cannot
        // be opened.
        Files.write(new File(books, "damaged.pdf").toPath(), Arrays.copyOf(Files.readAllBytes(good.toPath()), 40));
        // A .pdf name over plain text, so the list has to look past the extension.
        Files.write(new File(books, "text.pdf").toPath(), "not a pdf".getBytes());

        Activity shelf = StartApp.launch();
        // the All files tab asks before its first scan
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = shelf.findViewById(R.id.recycleView);
        // Set equality: the damaged and text files must be absent and nothing else may be listed,
        // while the password-protected file must stay.
        waitFor("scan", () -> files(list).equals(new HashSet<>(Arrays.asList("good.pdf", "locked.pdf"))));

        // Without an explicit measure and layout the list has no size, so no rows are bound and
        // row() would find no view holder; 4000 px of height leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        ImageView cover = row(list, "good.pdf").findViewById(R.id.imgType);
        // The cast on the next line relies on this drawable being a BitmapDrawable.
        waitFor("cover", () -> cover.getDrawable() instanceof BitmapTagDrawable);
        Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        // A6 into the 48 x 64 dp box: the height fills it, the width follows the page
        int boxHeight = shelf.getResources().getDimensionPixelSize(R.dimen.cover_list_img_height);
        assertEquals(boxHeight, bitmap.getHeight());
        // Example: a 128 px box height gives round(128 * 105 / 148f) = round(90.81) = 91 px of
        // width, the A6 proportion of 105 by 148.
        assertEquals(Math.round(boxHeight * 105 / 148f), bitmap.getWidth());
        // Each page is filled edge to edge with its colour, so a centre pixel equal to COLORS[0]
        // shows that the first page was drawn.
        assertEquals(PdfFiles.COLORS[0], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /**
     * Collects the names of listed book files. A missing adapter gives an empty set, so waitFor
     * keeps polling until the scan has set one, and entries without a book file are skipped.
     */
    private static Set<String> files(RecyclerView list) {
        Set<String> names = new HashSet<>();
        if (list.getAdapter() != null) {
            for (Object item : FileListAdapter.getItems((FileListAdapter) list.getAdapter())) {
                if (((FileItemData) item).getBookFile() != null) {
                    names.add(((FileItemData) item).getBookFile().getName());
                }
            }
        }
        return names;
    }

    /**
     * Finds the named file's row view by its adapter position. The list must already be laid out,
     * since findViewHolderForAdapterPosition has no holder for rows that are not bound.
     */
    private static View row(RecyclerView list, String name) {
        List<?> items = FileListAdapter.getItems((FileListAdapter) list.getAdapter());
        for (int i = 0; i < items.size(); i++) {
            FileItemData item = (FileItemData) items.get(i);
            if (item.getBookFile() != null && item.getBookFile().getName().equals(name)) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Polls the condition for up to a minute of wall-clock time. Each round advances the paused
     * main looper by 50 ms so posted work runs, then sleeps 10 ms so background threads can
     * progress; fail throws, which ends the loop.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
