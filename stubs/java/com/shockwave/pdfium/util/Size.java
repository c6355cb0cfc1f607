// Stand-in for the pdfium binding's integer size: a page size in pixels, as returned by
// PdfiumCore.getPageSize(doc, page).
package com.shockwave.pdfium.util;

/**
 * Unlike the pdfium binding's Size, this stub has no equals, hashCode or toString.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Height in pixels. */
    public int getHeight() {
        return height;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }
}
