// Stand-in for the modified PDF viewer view (no registry serves that viewer). A RelativeLayout that
// draws the pages of a document through RenderingHandler/PdfiumCore: pages laid out along one axis,
// vertical continuous scrolling or horizontal, one page per screen with snapping when the options
// ask for it; drag to scroll, tap and page-change callbacks, jump to a page, and a colour filter
// applied when drawing. No zoom or fling.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.util.Size;

public class PDFView extends RelativeLayout {
    /** Listener registry: callbacks.setOnTap(tapListener), callbacks.setOnPageChange(pageChangeListener). */
    public final Callbacks callbacks = new Callbacks();

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestures;

    private PdfDocument document;
    private RenderingHandler renderer;
    private CacheManager cache;
    private b_2 options;
    private Size[] pageSizes;

    // Layout along the scroll axis, rebuilt by layoutPages(): slot start and length per page, and
    // the drawn page size.
    private float[] slotStart;
    private float[] slotLength;
    private int[] drawWidth;
    private int[] drawHeight;
    private float offset;
    private int currentPage;
    private int dragStartPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragStartPage = currentPage;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return callbacks.tap != null && callbacks.tap.onTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (slotStart == null) {
                    return false;
                }
                offset = clampOffset(offset + (options.vertical ? dy : dx));
                if (!options.pageSnap) {
                    setCurrent(pageAtOffset());
                }
                invalidate();
                return true;
            }
        });
    }

    /** Shows a document; keeps the current page (clamped to the document). */
    public void a(PdfDocument document, RenderingHandler renderer, CacheManager cache, b_2 options) {
        this.document = document;
        this.renderer = renderer;
        this.cache = cache;
        this.options = options;
        renderer.view = this;
        int count = renderer.core.getPageCount(document);
        pageSizes = new Size[count];
        for (int i = 0; i < count; i++) {
            pageSizes[i] = renderer.core.getPageSize(document, i);
        }
        layoutPages();
        jumpTo(currentPage);
    }

    /** Forgets the shown document (the current page number is kept for the next document). */
    public void recycle() {
        document = null;
        renderer = null;
        cache = null;
        options = null;
        pageSizes = null;
        slotStart = null;
        invalidate();
    }

    /** Jumps to a page. */
    public void jumpTo(int page) {
        if (pageSizes != null) {
            page = Math.max(0, Math.min(page, pageSizes.length - 1));
        }
        if (slotStart != null) {
            offset = clampOffset(slotStart[page]);
            invalidate();
        }
        setCurrent(page);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Colour filter applied to the page bitmaps (null for none). */
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pageSizes != null) {
            layoutPages();
            jumpTo(currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && slotStart != null && options.pageSnap) {
            float moved = offset - slotStart[dragStartPage];
            float threshold = slotLength[dragStartPage] / 5;
            int target = dragStartPage;
            if (moved > threshold) {
                target++;
            } else if (moved < -threshold) {
                target--;
            }
            jumpTo(target);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (slotStart == null) {
            return;
        }
        float viewLength = options.vertical ? getHeight() : getWidth();
        for (int i = 0; i < slotStart.length; i++) {
            float start = slotStart[i] - offset;
            if (start >= viewLength || start + slotLength[i] <= 0) {
                continue;
            }
            Bitmap bitmap = cache.get(i);
            if (bitmap == null || bitmap.getWidth() != drawWidth[i] || bitmap.getHeight() != drawHeight[i]) {
                if (renderer.paused) {
                    continue;
                }
                bitmap = renderer.render(document, i, drawWidth[i], drawHeight[i]);
                cache.put(i, bitmap);
            }
            float left;
            float top;
            if (options.vertical) {
                left = (getWidth() - drawWidth[i]) / 2f;
                top = start + (slotLength[i] - drawHeight[i]) / 2f;
            } else {
                left = start + (slotLength[i] - drawWidth[i]) / 2f;
                top = (getHeight() - drawHeight[i]) / 2f;
            }
            canvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    /**
     * Snap: every page gets a whole screen and is fitted inside it. Otherwise every page is fitted
     * to the cross axis (the width when vertical) and pages follow each other along the axis.
     */
    private void layoutPages() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || pageSizes.length == 0) {
            slotStart = null;
            return;
        }
        int n = pageSizes.length;
        slotStart = new float[n];
        slotLength = new float[n];
        drawWidth = new int[n];
        drawHeight = new int[n];
        float position = 0;
        for (int i = 0; i < n; i++) {
            float pw = pageSizes[i].getWidth();
            float ph = pageSizes[i].getHeight();
            float scale;
            if (options.pageSnap) {
                scale = Math.min(w / pw, h / ph);
            } else {
                scale = options.vertical ? w / pw : h / ph;
            }
            drawWidth[i] = Math.max(1, Math.round(pw * scale));
            drawHeight[i] = Math.max(1, Math.round(ph * scale));
            slotStart[i] = position;
            if (options.pageSnap) {
                slotLength[i] = options.vertical ? h : w;
            } else {
                slotLength[i] = options.vertical ? drawHeight[i] : drawWidth[i];
            }
            position += slotLength[i];
        }
    }

    private float clampOffset(float value) {
        int last = slotStart.length - 1;
        float total = slotStart[last] + slotLength[last];
        float max = Math.max(0, total - (options.vertical ? getHeight() : getWidth()));
        return Math.max(0, Math.min(value, max));
    }

    /** The page under the middle of the view; the last page once scrolled to the end. */
    private int pageAtOffset() {
        int last = slotStart.length - 1;
        if (offset > 0 && offset >= clampOffset(Float.MAX_VALUE)) {
            return last;
        }
        float middle = offset + (options.vertical ? getHeight() : getWidth()) / 2f;
        int page = 0;
        while (page < last && slotStart[page + 1] <= middle) {
            page++;
        }
        return page;
    }

    private void setCurrent(int page) {
        if (page != currentPage) {
            currentPage = page;
            if (callbacks.pageChange != null && pageSizes != null) {
                callbacks.pageChange.onPageChanged(page, pageSizes.length);
            }
        }
    }

    /** Holds the listeners registered through the public field callbacks. */
    public static final class Callbacks {
        OnTapListener tap;
        OnPageChangeListener pageChange;

        public void setOnTap(OnTapListener listener) {
            tap = listener;
        }

        public void setOnPageChange(OnPageChangeListener listener) {
            pageChange = listener;
        }
    }
}
