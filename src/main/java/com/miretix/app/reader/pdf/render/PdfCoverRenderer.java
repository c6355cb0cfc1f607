/*
 * Renders the first page of a PDF file into a bitmap whose size keeps the page's aspect ratio and
 * is pinned to the requested width or height. renderCover opens the file through Pdfium, measures
 * page 0, gets the target size from calcScaledSize, fills a bitmap from the supplied factory and
 * returns it. The static CoverLoader sends PDF requests to the singleton with a
 * DefaultBitmapFactory, and getRenderer exposes that loader. Any failure reaches the caller
 * unchanged.
 */
package com.miretix.app.reader.pdf.render;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import app.AppContext;
import app.bitmap.BitmapFactory;
import app.bitmap.DefaultBitmapFactory;
import app.log.Loggable;
import app.cover.cache.CoverLoader;
import app.book.format.BookFormat;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;

import kotlin.Pair;

/**
 * Render Pdf cover
 */
public final class PdfCoverRenderer implements Loggable {

    public static final PdfCoverRenderer INSTANCE = new PdfCoverRenderer();

    /**
     * Each call to load builds a fresh DefaultBitmapFactory and hands the work to renderCover on
     * the singleton.
     */
    private static final CoverLoader renderer = new CoverLoader() {
        @Override
        public Bitmap load(@NonNull File file, @NonNull BookFormat type,
                           int width, int height) {
            return INSTANCE.renderCover(file, width, height, new DefaultBitmapFactory());
        }

        @Override
        public boolean supports(@NonNull BookFormat type) {
            return type == BookFormat.Pdf;
        }
    };

    private PdfCoverRenderer() {
    }

    public Bitmap renderCover(@NonNull File file, int width, int height, @NonNull BitmapFactory bitmapFactory) {
        try {
            // A missing file or a non-positive size fails before Pdfium is touched. The exception
            // still passes through the catch below and is rethrown as is.
            if (!file.exists() || width <= 0 || height <= 0) {
                throw new IllegalArgumentException("error args: " + width + " " + height);
            }
            final PdfiumCore pdfiumCore = new PdfiumCore(AppContext.getContext());
            PdfDocument pdfDocument = pdfiumCore.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            try {
                // Page 0 is opened before it is measured and rendered, so the cover is always the
                // first page.
                pdfiumCore.openPage(pdfDocument, 0);
                // calc size
                Size pageSize = pdfiumCore.getPageSize(pdfDocument, 0);
                // getWidth() goes in as pageWidth and getHeight() as pageHeight. The scaled pair, not
                // the requested width and height, sizes both the bitmap and the render call.
                Pair<Integer, Integer> pair = calcScaledSize(pageSize.getWidth(), pageSize.getHeight(), width, height);
                // The render call starts at 0,0 and spans realWidth by realHeight, so the page
                // fills the whole bitmap. Its last argument, false, leaves annotations out, and
                // RGB_565 keeps no alpha channel.
                int realWidth = pair.getFirst();
                int realHeight = pair.getSecond();
                error("cover-render", "render: " + realWidth + " * " + realHeight);
                // create bitmap
                Bitmap bitmap = bitmapFactory.create(realWidth, realHeight, Bitmap.Config.RGB_565);
                // render cover
                pdfiumCore.renderPageBitmap(pdfDocument,
                        bitmap, 0, 0, 0, realWidth, realHeight,
                        false
                );
                return bitmap;
            } finally {
                // The document and its descriptor are closed whether or not a step above throws.
                pdfiumCore.closeDocument(pdfDocument);
            }
        } catch (Throwable thrown) {
            // Checked exceptions from Pdfium or from opening the descriptor leave unwrapped,
            // although the method declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Scales the page to the view while keeping its height-to-width ratio. Both page branches
     * behave the same way: a view at least as wide as it is tall pins the width, and a taller view
     * pins the height. Example with a 600 by 800 page (ratio 1.333): a 300 by 400 view pins height
     * 400 and gives width round(400 / 1.333) = 300. A 400 by 300 view pins width 400 and gives
     * height round(1.333 * 400) = 533.
     */
    private Pair<Integer, Integer> calcScaledSize(int pageWidth, int pageHeight, int viewWidth, int viewHeight) {
        error("cover-render", pageWidth + " * " + pageHeight + "  ->  " + viewWidth + " * " + viewHeight);
        float heightRatio = (float) pageHeight / pageWidth;
        int finalWidth;
        int finalHeight;
        if (pageHeight <= pageWidth) {
            if (viewHeight <= viewWidth) {
                finalWidth = viewWidth;
                finalHeight = Math.round(heightRatio * finalWidth);
            } else {
                finalHeight = viewHeight;
                finalWidth = Math.round(finalHeight / heightRatio);
            }
        } else {
            if (viewHeight <= viewWidth) {
                finalWidth = viewWidth;
                finalHeight = Math.round(heightRatio * finalWidth);
            } else {
                finalHeight = viewHeight;
                finalWidth = Math.round(finalHeight / heightRatio);
            }
        }
        return new Pair<>(finalWidth, finalHeight);
    }

    public CoverLoader getRenderer() {
        return renderer;
    }

    /**
     * Every Loggable method here forwards to Loggable.LoggableDefaults and passes this instance.
     */
    @Override
    public void info(String tag, String text) {
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    public void info(String tag, String text, Throwable e) {
        Loggable.LoggableDefaults.info(this, tag, text, e);
    }

    @Override
    public void error(String tag, String text) {
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    public void error(String tag, String text, Throwable e) {
        Loggable.LoggableDefaults.error(this, tag, text, e);
    }

    @Override
    public void debug(String tag, String text) {
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

    @NonNull
    @Override
    public String getTAG() {
        return "cover-render";
    }

    // rethrows any exception, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
