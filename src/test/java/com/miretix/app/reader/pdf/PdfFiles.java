/*
 * Writes small PDFs with PDFBox in which page i is an A6 page filled entirely with COLORS[i], so a
 * test can tell which page is shown from a single pixel. Optionally it adds one outline entry per
 * page and protects the file with a user password.
 */
package com.miretix.app.reader.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

/** PDFs for the tests: page i is filled with COLORS[i]; optional outline and user password. */
final class PdfFiles {
    /**
     * One colour per page, so write accepts at most four pages; a fifth would index past the end
     * of this array.
     */
    static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00};

    static File write(File file, int pages, boolean outline, String password) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // The true flag makes java.awt.Color take the alpha from the top byte of the
                    // ARGB int, keeping the colour exactly as listed.
                    content.setNonStrokingColor(new Color(COLORS[i], true));
                    content.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                    content.fill();
                }
            }
            if (outline) {
                PDDocumentOutline root = new PDDocumentOutline();
                for (int i = 0; i < pages; i++) {
                    PDOutlineItem item = new PDOutlineItem();
                    item.setTitle("Chapter " + (i + 1));
                    // The entry for page index i is titled Chapter i + 1, so Chapter 3 points at
                    // page index 2.
                    item.setDestination(doc.getPage(i));
                    root.addLast(item);
                }
                doc.getDocumentCatalog().setDocumentOutline(root);
            }
            if (password != null) {
                // The given string is the user password needed to open the file, the owner
                // password is derived from it, and the default AccessPermission is applied.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                // Protection is set before save, since saving is when the encrypted file is
                // written.
                doc.protect(policy);
            }
            doc.save(file);
        }
        // Returns the same File so callers can write a PDF and use it in one expression.
        return file;
    }
}
