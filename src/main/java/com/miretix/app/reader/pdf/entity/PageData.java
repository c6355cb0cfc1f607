/*
 * Immutable bundle that BookDataModel.render passes to the PDF view and the thumbnail grid. Each
 * render call creates a new renderer and cache, while the core and document are shared with the
 * loaded book. The cache therefore belongs to this instance, and BookDataModel.reset recycles it.
 * ThumbnailAdapter compares the document reference to decide whether its stored thumbnails still
 * apply.
 */
package com.miretix.app.reader.pdf.entity;

import com.github.barteksc.pdfviewer.CacheManager;
import com.github.barteksc.pdfviewer.RenderingHandler;
import com.github.barteksc.pdfviewer.b_2;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

/**
 * What the PDF view needs to show a loaded document: the document, the renderer and page cache
 * it draws through, and the display options. The thumbnail grid renders through the same core.
 */
public final class PageData {
    private final PdfiumCore core;
    private final PdfDocument document;
    private final RenderingHandler renderer;
    /**
     * Holds rendered page bitmaps for this PageData only; recycled through BookDataModel.reset.
     */
    private final CacheManager cache;
    private final b_2 options;

    public PageData(PdfiumCore core, PdfDocument document, RenderingHandler renderer, CacheManager cache, b_2 options) {
        this.core = core;
        this.document = document;
        this.renderer = renderer;
        this.cache = cache;
        this.options = options;
    }

    public final PdfiumCore getCore() {
        return core;
    }

    public final PdfDocument getDocument() {
        return document;
    }

    public final RenderingHandler getRenderer() {
        return renderer;
    }

    public final CacheManager getCache() {
        return cache;
    }

    public final b_2 getOptions() {
        return options;
    }
}
