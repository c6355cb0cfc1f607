/*
 * Holds the static helpers the shelf tests share, in three groups. Writers put small but real PDF,
 * EPUB and FB2 files into Robolectric's external storage. waitFor and idle advance the main
 * looper's clock while background work finishes. The remaining helpers read the UI: they list
 * rows, find laid-out rows, sample cover pixels, and drive dialogs and the drawer menu. Intents
 * the app asks for reach the tests through started, and each read uses one up. The colour
 * constants link the files written here to the cover checks.
 */
package com.miretix.app.litreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapTagDrawable;
import app.reader.store.AppSettings;

import com.miretix.app.litreader.main.e.FileItemData;
import com.miretix.app.litreader.main.e.FileListAdapter;
import com.miretix.reader.R;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the shelf as a user would: books in storage, taps, dialogs, and what the lists show. */
final class ShelfDriver {
    /** The colour of a test PDF's first page and of a test EPUB's cover image. */
    static final int PDF_COLOR = 0xFFFF0000;
    static final int EPUB_COLOR = 0xFF0000FF;

    private ShelfDriver() {
    }

    /**
     * Parent folders are created so a nested path such as "Books/Alpha.pdf" can be written at
     * once; the file itself is left for the caller to write.
     */
    static File storage(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * Writes a one-page PDF whose only content is a rectangle filled with PDF_COLOR across the
     * whole media box, so any point of the rendered first page has that colour.
     */
    static File pdf(String path) throws Exception {
        File file = storage(path);
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.setNonStrokingColor(new Color(PDF_COLOR));
                content.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                content.fill();
            }
            doc.save(file);
        }
        return file;
    }

    /** An EPUB of one short chapter whose cover image is EPUB_COLOR. */
    static File epub(String path, String title) throws Exception {
        File file = storage(path);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The cover meta names the manifest item "cover", which points at cover.png, and the
            // spine holds only the chapter.
            put(zip, "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><meta name=\"cover\" content=\"cover\"/></metadata>"
                    + "<manifest><item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once upon a time.</p></body></html>");
            // The cover is a 60 by 90 PNG written straight into its zip entry with every pixel set
            // to EPUB_COLOR. Because the image type is TYPE_INT_RGB, the alpha byte of the
            // constant is dropped on write.
            zip.putNextEntry(new ZipEntry("cover.png"));
            BufferedImage cover = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 90; y++) {
                    cover.setRGB(x, y, EPUB_COLOR);
                }
            }
            ImageIO.write(cover, "png", zip);
        }
        return file;
    }

    /**
     * The entry is left open here, and the next putNextEntry or the stream's close ends it.
     */
    private static void put(ZipOutputStream zip, String path, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(path));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the reader the intent names, as the system would, and waits until it has the book
     * open: a reader keeps a book as the last one once its pages are made.
     */
    static ActivityController<? extends Activity> read(Intent intent, File book) {
        // Builds and sets up the activity class the intent names, then polls until AppSettings'
        // recent path equals the book's absolute path.
        ActivityController<? extends Activity> reader = Robolectric.buildActivity(StartApp.activityClass(intent), intent).setup();
        waitFor("the book open in its reader", () -> AppSettings.INSTANCE.getRecentFilePath().equals(book.getAbsolutePath()));
        return reader;
    }

    /** The colour in the middle of the cover a row shows, 0 while it shows the type icon. */
    static int coverColor(View row) {
        Drawable cover = ((ImageView) row.findViewById(R.id.imgType)).getDrawable();
        if (!(cover instanceof BitmapTagDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapTagDrawable) cover).getBitmap();
        // Samples the centre pixel; for example, a 60 by 90 bitmap is read at (30, 45).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Writes a minimal FictionBook XML in UTF-8, with the given title and one paragraph.
     */
    static File fb2(String path, String title) throws Exception {
        File file = storage(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info><book-title>"
                    + title + "</book-title></title-info></description><body><section><p>Once upon a time.</p>"
                    + "</section></body></FictionBook>").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Runs the main looper (and the background threads' chance to finish) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 60 seconds of wall time. Each round advances the looper's clock by 50 ms
        // and then sleeps 10 real milliseconds, so threads outside the looper can move on before
        // the next check.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait goes on, still bounded by the
                // deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    static void idle() {
        // Advances the main looper's clock by 300 ms and runs every task due within that time, but
        // does not wait for other threads; waitFor covers work finished elsewhere.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The list under the given root view: "dir:" + folder for title rows, the shown name for files. */
    static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycleView);
        List<String> rows = new ArrayList<>();
        // A missing, hidden or adapterless list gives an empty result, so waitFor conditions over
        // rows keep polling instead of throwing.
        if (list == null || list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return rows;
        }
        for (Object o : FileListAdapter.getItems((FileListAdapter) list.getAdapter())) {
            FileItemData item = (FileItemData) o;
            // Type 0 items are titles and type 1 items are files; any other type is left out. A
            // file whose title is empty is reported by its file name, such as "Alpha.pdf".
            if (item.getType() == 0) {
                rows.add("dir:" + item.getTitle());
            } else if (item.getType() == 1) {
                rows.add(item.getTitle().isEmpty() ? item.getBookFile().getName() : item.getTitle());
            }
        }
        return rows;
    }

    /** The row showing the named file, laid out on screen. */
    static View row(View root, String name) {
        RecyclerView list = root.findViewById(R.id.recycleView);
        // The list is measured and laid out at 720 by 4000 pixels so that items within that height
        // get view holders for findViewHolderForAdapterPosition to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<?> items = FileListAdapter.getItems((FileListAdapter) list.getAdapter());
        for (int i = 0; i < items.size(); i++) {
            FileItemData item = (FileItemData) items.get(i);
            // Matching is by file name only, so title items, which have no book file, are passed
            // over.
            if (item.getBookFile() != null && item.getBookFile().getName().equals(name)) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(root));
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts; a latest dialog of another class, or one already
        // dismissed, is reported as none.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return (AlertDialog) dialog;
    }

    /** Waits until the latest dialog (e.g. the loading one) is gone. */
    static void waitForDialogGone(String what) {
        waitFor(what, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    static void pressDialogButton(int which) {
        // The idle afterwards lets work posted by the button's click handler run.
        dialog().getButton(which).performClick();
        idle();
    }

    /** Taps the item with the given text in the showing list dialog. */
    static void chooseInDialog(int textRes) {
        String text = RuntimeEnvironment.getApplication().getString(textRes);
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is compared by its string form with the text resolved from the resource.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click gets a view freshly built by the adapter, with the index passed as
                // both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Opens the drawer menu and taps one of its entries. */
    static void menu(Activity shelf, int buttonId) {
        // The drawer is opened and the looper idled before the tap, so the entry exists and is
        // laid out when it is clicked.
        shelf.findViewById(R.id.btnMenu).performClick();
        idle();
        shelf.findViewById(buttonId).performClick();
        idle();
    }

    /** The next activity the app asked the system to start. */
    static Intent started() {
        // Each call removes the intent it returns from Robolectric's record, so the next call
        // gives the following intent or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
