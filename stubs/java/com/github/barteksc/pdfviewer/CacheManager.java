// Stand-in for the modified PDF viewer's page bitmap cache (no registry serves that viewer). Handed
// to PDFView.a(...) inside the app's page data; recycle() drops every cached page bitmap.
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public final class CacheManager {
    private final Map<Integer, Bitmap> pages = new HashMap<>();

    public void recycle() {
        pages.clear();
    }

    Bitmap get(int page) {
        return pages.get(page);
    }

    void put(int page, Bitmap bitmap) {
        pages.put(page, bitmap);
    }
}
