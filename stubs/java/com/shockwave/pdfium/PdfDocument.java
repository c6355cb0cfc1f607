// Stand-in for the pdfium binding's document handle: wraps an Apache PDFBox document and the stream
// over the ParcelFileDescriptor it was read from. Opened and closed through PdfiumCore.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final PDDocument document;
    final FileInputStream input;

    PdfDocument(PDDocument document, FileInputStream input) {
        this.document = document;
        this.input = input;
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

        public int getPageIdx() {
            return pageIdx;
        }

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }
    }

    /** Document information entries; null when absent. Dates are the raw "D:..." strings. */
    public static class Meta {
        final String title;
        final String author;
        final String subject;
        final String keywords;
        final String creator;
        final String producer;
        final String creationDate;
        final String modDate;

        Meta(String title, String author, String subject, String keywords, String creator,
             String producer, String creationDate, String modDate) {
            this.title = title;
            this.author = author;
            this.subject = subject;
            this.keywords = keywords;
            this.creator = creator;
            this.producer = producer;
            this.creationDate = creationDate;
            this.modDate = modDate;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }
}
