/*
 * Builds small test books on disk and drives the app's shelf to reach them. epub, fb2, html and
 * mobi all write the same two chapters of forty paragraph() lines, the same title and the same
 * one-color cover, so every format is checked against the same constants. mobi first writes the
 * HTML under the target name, reads it back, then replaces it with a Palm database of a header
 * record, PalmDOC-compressed text records and the cover. shelf(), row() and rows() read the
 * shelf's adapter, and idleUntil() polls the main looper while background threads run, so every
 * wait in the tests goes through it.
 */
package com.miretix.app.reader.ebook;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.litreader.StartApp;
import com.miretix.app.litreader.main.e.FileItemData;
import com.miretix.app.litreader.main.e.FileListAdapter;
import com.miretix.reader.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Small books written by the tests (an EPUB, an FB2 and a MOBI of two chapters each, with a cover,
 * and an HTML file), and the shelf driven as a user drives it to open them.
 */
final class TestBooks {
    static final String TITLE = "The Lighthouse Keeper";
    static final String FIRST_WORDS = "Morning came grey";
    /**
     * Their order is the contents order the tests expect.
     */
    static final String[] CHAPTERS = {"Chapter One", "Chapter Two"};
    /**
     * An ARGB int, used both to paint every cover pixel and to compare with Bitmap.getPixel.
     */
    static final int COVER_COLOR = 0xFF2060C0;

    private TestBooks() {
    }

    /** The shared-storage folder the shelf's scan finds books in. */
    static File storage() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        // mkdirs on every call keeps the folder present; calling it again does nothing.
        dir.mkdirs();
        return dir;
    }

    /**
     * Starts the app from its launcher (splash, then the shelf) and lets the shelf scan storage:
     * the first visit's prompt is confirmed, a later visit scans with the refresh button.
     */
    static Activity shelf() {
        Activity shelf = StartApp.launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The shelf's first visit shows a prompt before scanning; its positive button lets the
        // scan start.
        if (prompt != null && prompt.isShowing()) {
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            // Without a prompt, the refresh button asks for a new scan, so books written since
            // appear.
            shelf.findViewById(R.id.btnRefresh).performClick();
        }
        return shelf;
    }

    /** The file names the shelf's list shows. */
    static List<String> rows(Activity shelf) {
        RecyclerView list = shelf.findViewById(R.id.recycleView);
        List<String> names = new ArrayList<>();
        for (Object item : FileListAdapter.getItems((FileListAdapter) list.getAdapter())) {
            // Items whose book file is null are skipped, so only book rows are named.
            if (((FileItemData) item).getBookFile() != null) {
                names.add(((FileItemData) item).getBookFile().getName());
            }
        }
        return names;
    }

    /** The shelf's row of the named book, once the scan has listed it. */
    static View row(Activity shelf, String name) {
        // Waits until the adapter lists the name, then until the row's holder is bound, since a
        // listed item is not yet a view.
        idleUntil(() -> rows(shelf).contains(name));
        RecyclerView list = shelf.findViewById(R.id.recycleView);
        List<?> items = FileListAdapter.getItems((FileListAdapter) list.getAdapter());
        for (int i = 0; i < items.size(); i++) {
            FileItemData item = (FileItemData) items.get(i);
            if (item.getBookFile() != null && item.getBookFile().getName().equals(name)) {
                int position = i;
                idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        // Reached only if the list changed between the wait and the search.
        throw new AssertionError(name);
    }

    /** The activity the app last asked the system to start. */
    static Intent started() {
        // Takes one recorded start request off Robolectric's list, so a second call does not
        // return the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Idles the main looper until the condition holds; background work runs on real threads. */
    static void idleUntil(BooleanSupplier condition) {
        // Gives up after 60 seconds of wall time, failing with timed out.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling first runs what background threads posted, so the condition sees their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertFalse("timed out", System.currentTimeMillis() > end);
            try {
                // Sleeps 20 ms so background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Paragraph i of a chapter; enough of them to fill several pages. */
    static String paragraph(int chapter, int i) {
        // Only paragraph 0 of chapter 0 opens with FIRST_WORDS; paragraph(1, 0) starts with
        // paragraph 1 of part 2, and every paragraph ends with watched the ships pass the reef.
        String first = chapter == 0 && i == 0 ? FIRST_WORDS + " over the rocks, and " : "";
        return first + "paragraph " + (i + 1) + " of part " + (chapter + 1)
                + " tells how the keeper climbed the stairs, trimmed the wick and watched the ships pass the reef";
    }

    static File epub(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            // The container points at OEBPS/content.opf, whose manifest names the cover, the NCX
            // and two chapter files, with the spine putting c1 before c2.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                    + " version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + TITLE + "</dc:title><dc:language>en</dc:language>"
                    + "<meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            StringBuilder ncx = new StringBuilder("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>");
            // Each pass adds the chapter's navPoint and writes its chapter file of 40 paragraphs;
            // the NCX is written after the loop, once complete.
            for (int c = 0; c < CHAPTERS.length; c++) {
                ncx.append("<navPoint id=\"n").append(c).append("\"><navLabel><text>").append(CHAPTERS[c])
                        .append("</text></navLabel><content src=\"c").append(c + 1).append(".xhtml\"/></navPoint>");
                StringBuilder html = new StringBuilder("<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><body>");
                for (int i = 0; i < 40; i++) {
                    html.append("<p>").append(paragraph(c, i)).append("</p>");
                }
                put(zip, "OEBPS/c" + (c + 1) + ".xhtml", html.append("</body></html>").toString());
            }
            put(zip, "OEBPS/toc.ncx", ncx.append("</navMap></ncx>").toString());
            // The cover is binary, so it skips put() and writes the PNG bytes directly.
            zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
            zip.write(coverPng());
        }
        return file;
    }

    static File fb2(File dir, String name) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">"
                + "<description><title-info><book-title>" + TITLE + "</book-title><lang>en</lang>"
                + "<coverpage><image l:href=\"#cover.png\"/></coverpage></title-info></description><body>");
        for (int c = 0; c < CHAPTERS.length; c++) {
            // Each section's title is a paragraph wrapped in title.
            xml.append("<section><title><p>").append(CHAPTERS[c]).append("</p></title>");
            for (int i = 0; i < 40; i++) {
                xml.append("<p>").append(paragraph(c, i)).append("</p>");
            }
            xml.append("</section>");
        }
        // The cover travels inline as Base64 in a binary whose id matches the coverpage href
        // without its #.
        xml.append("</body><binary id=\"cover.png\" content-type=\"image/png\">")
                .append(Base64.getEncoder().encodeToString(coverPng())).append("</binary></FictionBook>");
        File file = new File(dir, name);
        Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The two chapters as one HTML file, each under an h1 heading. */
    static File html(File dir, String name) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>" + TITLE + "</title></head><body>");
        for (int c = 0; c < CHAPTERS.length; c++) {
            html.append("<h1>").append(CHAPTERS[c]).append("</h1>");
            for (int i = 0; i < 40; i++) {
                html.append("<p>").append(paragraph(c, i)).append("</p>");
            }
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * That HTML (written first under the same name) as a MOBI: text records of 4096 bytes
     * PalmDOC-compressed, each with two trailing entries; the title in EXTH (the full name
     * differs); the cover as the first image record.
     */
    static File mobi(File dir, String name, int compression) throws IOException {
        // html() writes the text under the same name; the MOBI bytes overwrite that file below.
        byte[] text = Files.readAllBytes(html(dir, name).toPath());
        List<byte[]> records = new ArrayList<>();
        // Records of 4096 bytes: 9000 bytes of HTML would give three, the last holding 808.
        for (int start = 0; start < text.length; start += 4096) {
            records.add(palmDoc(Arrays.copyOfRange(text, start, Math.min(start + 4096, text.length))));
        }
        byte[] title = TITLE.getBytes(StandardCharsets.UTF_8);
        // Header record: 248 fixed bytes, an EXTH block of 32 + title length, then the four-byte
        // name at 280 + title length; 16 bytes at the end stay zero.
        ByteBuffer r0 = ByteBuffer.allocate(300 + title.length);
        // The first 16 bytes: compression, a zero short, the uncompressed text length, the text
        // record count and the record size.
        r0.putShort((short) compression).putShort((short) 0).putInt(text.length).putShort((short) records.size()).putShort((short) 4096);
        // Offset 84 holds 280 + title length, where the four-byte name written last begins, and
        // offset 88 its length 4; offset 108 holds the text record count plus one, the cover's
        // index.
        r0.putInt(16, 0x4D4F4249).putInt(20, 232).putInt(24, 2).putInt(28, 65001).putInt(84, 280 + title.length).putInt(88, 4)
                .putInt(108, records.size() + 1).putInt(128, 0x40).putShort(242, (short) 3).position(248);
        // The EXTH length counts 12 header bytes, an 8 + title entry and a 12-byte entry; entry
        // 503 carries the title bytes and entry 201 a zero int.
        r0.putInt(0x45585448).putInt(32 + title.length).putInt(2).putInt(503).putInt(8 + title.length).put(title)
                .putInt(201).putInt(12).putInt(0).put("Keep".getBytes(StandardCharsets.UTF_8));
        // Record 0 goes first and the cover last, so the cover's index is the text record count +
        // 1, as written at offset 108.
        records.add(0, r0.array());
        records.add(coverPng());
        // The record list starts at byte 78, eight bytes per record, with the count at 76; with
        // five records the data begins at 78 + 40 = 118.
        ByteBuffer head = ByteBuffer.allocate(78 + 8 * records.size()).putShort(76, (short) records.size());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < records.size(); i++) {
            // Each record's offset is the list's size plus the bytes already queued; the other
            // four bytes of each entry stay zero.
            head.putInt(78 + 8 * i, head.capacity() + body.size());
            body.write(records.get(i));
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), head.array());
        // The body is appended after the header, and together they overwrite the HTML written
        // earlier.
        Files.write(file.toPath(), body.toByteArray(), StandardOpenOption.APPEND);
        return file;
    }

    /**
     * PalmDOC compression: each repeat of 3 to 10 bytes found in the last 2047 becomes a
     * back-reference, other bytes stay; then a multibyte entry (0) and a 16-byte trailing entry.
     */
    private static byte[] palmDoc(byte[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Greedy: at each position the longest match is taken, or else one literal byte.
        for (int i = 0; i < text.length; ) {
            int length = 0;
            int distance = 0;
            // Distances run from 1 to 2047 and never past the start; a match may overlap the bytes
            // it copies when d is shorter than it.
            for (int d = 1; d <= Math.min(i, 2047); d++) {
                int n = 0;
                // At most 10 bytes, the longest a back-reference encodes.
                while (n < 10 && i + n < text.length && text[i + n - d] == text[i + n]) {
                    n++;
                }
                // Strict > keeps the smallest distance among equally long matches.
                if (n > length) {
                    length = n;
                    distance = d;
                }
            }
            if (length >= 3) {
                // Two bytes: 0x80 plus the top six bits of the distance, then its low five bits
                // shifted left three with length - 3 in the last three bits; distance 100 and
                // length 5 give 0x83 then 0x22.
                out.write(0x80 | distance >> 5);
                out.write(distance << 3 | (length - 3));
                i += length;
            } else {
                out.write(text[i++]);
            }
        }
        // After the text come the zero multibyte entry, then 15 bytes of text and a final byte
        // that together make the 16-byte trailing entry.
        out.write(0);
        out.writeBytes("trailing entry:".getBytes(StandardCharsets.UTF_8));
        out.write(0x90);
        return out.toByteArray();
    }

    /** A zip named like an EPUB that holds no book. */
    static File brokenEpub(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // A valid zip holding only a text file and no container, so only opening it shows it
            // is not a book.
            put(zip, "notes.txt", "not a book");
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String path, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(path));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] coverPng() throws IOException {
        // 60 by 90 with every pixel COVER_COLOR, encoded by ImageIO on the JVM rather than by
        // Android.
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, COVER_COLOR);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
