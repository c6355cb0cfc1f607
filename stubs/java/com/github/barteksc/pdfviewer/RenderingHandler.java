// Stand-in for the modified PDF viewer's page renderer (no registry serves that viewer). Handed to
// PDFView.a(...) inside the app's page data; renders pages through PdfiumCore. a(true) pauses the
// view's rendering (e.g. while another screen uses the document), a(false) resumes and redraws.
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

public final class RenderingHandler {
    final PdfiumCore core;
    boolean paused;
    PDFView view;

    public RenderingHandler(PdfiumCore core) {
        this.core = core;
    }

    public void a(boolean pause) {
        paused = pause;
        if (!pause && view != null) {
            view.invalidate();
        }
    }

    Bitmap render(PdfDocument document, int page, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        core.renderPageBitmap(document, bitmap, page, 0, 0, width, height, true);
        return bitmap;
    }
}
