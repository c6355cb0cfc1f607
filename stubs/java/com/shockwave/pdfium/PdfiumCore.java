// Stand-in for the pdfium binding's core (the served library carries only Android native code that
// cannot load on the JVM). Does the work with Apache PDFBox and java.awt, so it runs on a desktop
// JVM / Robolectric only. Page sizes are pixels at the context's densityDpi (points * dpi / 72).
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int densityDpi;

    public PdfiumCore(Context context) {
        this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Opens a document that has no user password. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    /**
     * Opens a document, reading it through FileInputStream(fd.getFileDescriptor()). A missing or
     * wrong password throws PdfPasswordException. The descriptor stays open until closeDocument(doc), or is
     * closed at once when opening fails.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try {
            byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
            return new PdfDocument(Loader.loadPDF(bytes, password == null ? "" : password), fd);
        } catch (InvalidPasswordException e) {
            fd.close();
            throw new PdfPasswordException(e.getMessage());
        } catch (IOException | RuntimeException e) {
            fd.close();
            throw e;
        }
    }

    /** Opens a page; only checks the index, since PDFBox needs no page handle. */
    public void openPage(PdfDocument doc, int pageIndex) {
        // Returns nothing here, whereas pdfium's openPage returns the native page pointer.
        doc.document.getPage(pageIndex);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Page size in pixels at densityDpi, crop box, width and height swapped for 90/270 rotation. */
    public Size getPageSize(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        float w = box.getWidth();
        float h = box.getHeight();
        if (page.getRotation() % 180 != 0) {
            float t = w;
            w = h;
            h = t;
        }
        return new Size(Math.round(w * densityDpi / 72f), Math.round(h * densityDpi / 72f));
    }

    /**
     * Renders page pageIndex scaled to sizeX*sizeY, its top-left corner at (startX, startY) in the
     * bitmap (negative values give a tile). The page area is filled white first; bitmap pixels
     * outside it are left as they were.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                  int sizeX, int sizeY, final boolean renderAnnot) {
        // Needs no earlier openPage call here, whereas pdfium renders only pages already opened
        // through openPage.
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        BufferedImage image = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[bw * bh];
        bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);
        image.setRGB(0, 0, bw, bh, pixels, 0, bw);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.setBackground(Color.WHITE);
            g.fillRect(startX, startY, sizeX, sizeY);
            g.translate(startX, startY);
            synchronized (doc) {
                Size px = getPageSize(doc, pageIndex);
                float scaleX = sizeX / (px.getWidth() * 72f / densityDpi);
                float scaleY = sizeY / (px.getHeight() * 72f / densityDpi);
                PDFRenderer renderer = new PDFRenderer(doc.document);
                renderer.setAnnotationsFilter(annotation -> renderAnnot);
                renderer.renderPageToGraphics(pageIndex, g, scaleX, scaleY);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            g.dispose();
        }
        image.getRGB(0, 0, bw, bh, pixels, 0, bw);
        bitmap.setPixels(pixels, 0, bw, 0, 0, bw, bh);
    }

    /** Outline as a tree; an empty list when the document has none. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        List<PdfDocument.Bookmark> result = new ArrayList<>();
        PDDocumentOutline outline = doc.document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            addChildren(doc.document, outline, result);
        }
        return result;
    }

    private static void addChildren(PDDocument document, PDOutlineNode node, List<PdfDocument.Bookmark> into) {
        for (PDOutlineItem item : node.children()) {
            int pageIdx;
            try {
                PDPage page = item.findDestinationPage(document);
                pageIdx = page == null ? -1 : document.getPages().indexOf(page);
            } catch (IOException e) {
                pageIdx = -1;
            }
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark(item.getTitle(), pageIdx);
            addChildren(document, item, bookmark.children);
            into.add(bookmark);
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta(doc.document.getDocumentInformation().getTitle());
    }

    /**
     * Closes the document and the descriptor it was opened from (ParcelFileDescriptor.close() needs
     * --add-opens java.base/java.io on JDK 17 under Robolectric).
     */
    public void closeDocument(PdfDocument doc) {
        // A failed close throws here, whereas pdfium's closeDocument ignores an IOException from
        // closing the descriptor.
        try {
            doc.document.close();
            doc.fd.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
