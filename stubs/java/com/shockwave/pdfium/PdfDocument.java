// Stand-in for the pdfium binding's document handle: wraps an Apache PDFBox document and the
// ParcelFileDescriptor it was read from. Opened and closed through PdfiumCore.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final PDDocument document;
    final ParcelFileDescriptor fd;

    PdfDocument(PDDocument document, ParcelFileDescriptor fd) {
        this.document = document;
        this.fd = fd;
    }

    /** One outline (table of contents) entry. getPageIdx() is -1 when the entry has no page target. */
    public static class Bookmark {
        final String title;
        final int pageIdx;
        final List<Bookmark> children = new ArrayList<>();

        Bookmark(String title, int pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        public String getTitle() {
            return title;
        }

        /**
         * An int here; pdfium's getPageIdx() returns a long.
         */
        public int getPageIdx() {
            return pageIdx;
        }

        public List<Bookmark> getChildren() {
            return children;
        }
    }

    /** Document information: the title, null when absent. */
    public static class Meta {
        /**
         * Only the title here; pdfium's Meta also has author, subject, keywords, creator, producer
         * and dates.
         */
        final String title;

        Meta(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
