package com.miretix.app.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.book.format.BookFormat;
import app.cover.cache.CoverLoader;
import app.reader.common.AppCore;

import com.miretix.app.reader.pdf.render.PdfCoverRenderer;
import com.miretix.app.reader.pdf.render.PdfValidator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the shelf's PDF covers and the check that keeps damaged PDFs out of the file lists. */
@RunWith(RobolectricTestRunner.class)
public class PdfCoverTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void start() {
        AppCore.INSTANCE.initApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void coverIsTheFirstPageScaledToTheBox() throws Exception {
        File pdf = PdfFiles.write(dir.newFile("three.pdf"), 3, false, null);
        CoverLoader loader = PdfCoverRenderer.INSTANCE.getRenderer();
        assertTrue(loader.supports(BookFormat.Pdf));
        assertFalse(loader.supports(BookFormat.Epub));

        // A6 (105 x 148 mm) into a tall 150 x 200 box: the height is fixed, the width follows
        Bitmap cover = loader.load(pdf, BookFormat.Pdf, 150, 200);
        assertEquals(200, cover.getHeight());
        assertEquals(142, cover.getWidth());
        assertEquals(PdfFiles.COLORS[0], cover.getPixel(71, 100));
    }

    @Test
    public void damagedPdfsAreInvalidProtectedOnesValid() throws Exception {
        File good = PdfFiles.write(dir.newFile("good.pdf"), 2, false, null);
        File locked = PdfFiles.write(dir.newFile("locked.pdf"), 1, false, "secret");
        File damaged = dir.newFile("damaged.pdf");
        byte[] bytes = Files.readAllBytes(good.toPath());
        Files.write(damaged.toPath(), Arrays.copyOf(bytes, 40));
        File text = dir.newFile("text.pdf");
        Files.write(text.toPath(), "not a pdf".getBytes());

        assertTrue(PdfValidator.isValid(good));
        assertTrue(PdfValidator.isValid(locked));
        assertFalse(PdfValidator.isValid(damaged));
        assertFalse(PdfValidator.isValid(text));
        assertFalse(PdfValidator.isValid(new File(dir.getRoot(), "missing.pdf")));
    }
}
