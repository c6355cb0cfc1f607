/*
 * Immutable holder for one opened PDF, filled once on the loading thread and then handed read-only
 * to observers. The held PdfDocument also serves as the monitor that loading, thumbnail rendering
 * and closing synchronize on before calling into the core.
 */
package com.miretix.app.reader.pdf.book;

import com.miretix.app.reader.read.model.Chapter;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

/**
 * A loaded PDF: the open document, its page count, title and contents. Made by BookDataModel,
 * which also closes the document.
 */
public final class BookData {
    /**
     * BookDataModel.loadBook compares this to a new request's location and skips the load when
     * they are equal.
     */
    private final String location;
    /**
     * Still open while this object is in use; BookDataModel.onCleared closes it.
     */
    private final PdfDocument document;
    private final int pageCount;
    private final String title;
    private final List<Chapter> tocDatas;

    public BookData(String location, PdfDocument document, int pageCount, String title, List<Chapter> tocDatas) {
        this.location = location;
        this.document = document;
        this.pageCount = pageCount;
        this.title = title;
        this.tocDatas = tocDatas;
    }

    /**
     * The file path or URI string the document was read from.
     */
    public final String getLocation() {
        return location;
    }

    public final PdfDocument getDocument() {
        return document;
    }

    public final int getPageCount() {
        return pageCount;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * The outline as a chapter tree; empty when the PDF has none.
     */
    public final List<Chapter> getTocDatas() {
        return tocDatas;
    }
}
