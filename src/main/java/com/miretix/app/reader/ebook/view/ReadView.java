/*
 * Draws one ebook page into an off-screen bitmap, copies that bitmap onto the view, and sends
 * touches to a text-selection helper. setBookPage stores the reading context and page, and
 * onSizeChanged allocates the bitmap and a paint context over it. onDraw then prepares the page
 * text from the context's page cache when needed, redraws text into the bitmap when it is dirty,
 * and scales the bitmap onto the canvas. The needPrepare and needDraw flags carry pending work
 * between these calls, and listener callbacks set needDraw through markDirty so the next draw
 * repaints the selection.
 */
package com.miretix.app.reader.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.log.Loggable;
import app.util.DimensionUtils;
import app.util.LazyUtils;

import com.miretix.app.reader.ebook.ListenerDelegate;
import com.miretix.app.reader.ebook.PageEventListener;
import com.miretix.app.reader.ebook.data.ReadingContext;
import com.miretix.app.reader.ebook.cover.PageRenderUtils;
import com.miretix.app.reader.ebook.utils.SelectionHelper;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.utils.GestureCallback;
import com.miretix.app.reader.read.utils.TouchGestureDetector;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.geometerplus.zlibrary.text.view.PageDrawUtils;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidPaintContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Until preparePage hands the gesture detector a SelectionHelper, touches reach the
 * GestureCallback methods here, which only run the interface defaults.
 */
public final class ReadView extends View implements GestureCallback, Loggable {

    /**
     * Off-screen buffer that onSizeChanged replaces; while it is null, onDraw draws nothing.
     */
    @Nullable
    private Bitmap bitmap;
    /**
     * Set to null by setBookPage, so the next onDraw looks the page up and prepares it again.
     */
    @Nullable
    private ZLTextPage page;
    private final Paint paint;
    @NotNull
    private ReadTheme themeColor;
    @Nullable
    private PageInfo pageInfo;
    @Nullable
    private ReadingContext bookData;
    /**
     * Built over the bitmap in onSizeChanged; getPaintContext throws until then.
     */
    @Nullable
    private ZLAndroidPaintContext paintContext;
    /**
     * Set by setBookPage and onSizeChanged and cleared in onDraw after preparePage runs.
     */
    private boolean needPrepare;
    /**
     * Set after preparation, a theme change or a listener callback; cleared once text has been
     * drawn into the bitmap.
     */
    private boolean needDraw;
    private final SelectionHelper.RegionFinder tapZones;
    /**
     * Built on first use because the SelectionHelper constructor calls getPaintContext, which
     * needs onSizeChanged to have run.
     */
    private final Lazy selectionHelperLazy;
    private final TouchGestureDetector gestureDetector;
    private final ListenerDelegate bookListener;
    @Nullable
    private PageEventListener actionListener;

    /**
     * Also copies the current text style's font type onto the context on every call, so preparing
     * and drawing always use the latest font.
     */
    private final ZLAndroidPaintContext getPaintContext() {
        ZLAndroidPaintContext paintContext = this.paintContext;
        if (paintContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_paintContext");
            throw null;
        }

        ReadingContext bookData = this.bookData;
        if (bookData != null) {
            paintContext.setFontType(bookData.getTextStyle().getFontType());
        }
        return paintContext;
    }

    private final SelectionHelper get_selectionHelper() {
        return (SelectionHelper) this.selectionHelperLazy.getValue();
    }

    public final void setBookPage(@NotNull ReadingContext data, @NotNull PageInfo page) {
        Intrinsics.checkParameterIsNotNull(data, "bookData");
        Intrinsics.checkParameterIsNotNull(page, "pageInfo");
        // Compares with equals; a repeated call with equal values skips invalidate and keeps the
        // prepared page.
        if (Intrinsics.areEqual(data, this.bookData) && Intrinsics.areEqual(page, this.pageInfo)) {
            this.logDebug("set page info with the same page!");
        } else {
            this.bookData = data;
            this.pageInfo = page;
            this.page = (ZLTextPage)null;
            this.needPrepare = true;
            this.invalidate();
        }
    }

    /**
     * Takes the page from the context's cache; on a cache miss nothing changes, so after
     * setBookPage the page stays null and onDraw skips drawing.
     */
    private final void preparePage(ReadingContext data, PageInfo info) {
        ZLTextPage localPage = data.getPageCache().get(info);
        if (localPage != null) {
            if (localPage.isPrepare()) {
                this.logDebug("page[" + info.getPageIndex() + "] has prepared");
            } else {
                this.logDebug("page[" + info.getPageIndex() + "] need prepare");
                // Lock on the page object so text preparation does not overlap other code that
                // synchronises on the same page.
                synchronized (localPage) {
                    PageDrawUtils.preparePageText(this.getPaintContext(), data.getTextStyle(), localPage, data.getBookData().isRightToLeft());
                }
            }

            this.page = localPage;
            // RTL mode and the cursor manager are set on the selection before setPage, so the
            // helper sees them for the new page.
            this.get_selectionHelper().getSelection().rtlMode = data.getBookData().isRightToLeft();
            this.get_selectionHelper().getSelection().cursorManager = data.getCursorManager();
            this.get_selectionHelper().setPage(this.page);
            // From here on, touches go to the selection helper instead of this view's default
            // callbacks.
            this.gestureDetector.setCallback(this.get_selectionHelper());
        }
    }

    /**
     * Asks for the text to be drawn into the bitmap again on the next onDraw, without preparing
     * the page again.
     */
    private final void markDirty() {
        this.needDraw = true;
        this.invalidate();
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return GestureCallback.super.isDoubleTapEnabled();
    }

    @Override
    public boolean onLongPress(int x, int y, int screenX, int screenY) {
        return GestureCallback.super.onLongPress(x, y, screenX, screenY);
    }

    @Override
    public void onCancel() {
        GestureCallback.super.onCancel();
    }

    @Override
    public void onDoubleTapUp(int x, int y, int screenX, int screenY) {
        GestureCallback.super.onDoubleTapUp(x, y, screenX, screenY);
    }

    @Override
    public void onDragStart(int x, int y, int screenX, int screenY) {
        GestureCallback.super.onDragStart(x, y, screenX, screenY);
    }

    @Override
    public void onLongPressMove(int x, int y, int screenX, int screenY) {
        GestureCallback.super.onLongPressMove(x, y, screenX, screenY);
    }

    @Override
    public void onLongPressUp(int x, int y, int screenX, int screenY) {
        GestureCallback.super.onLongPressUp(x, y, screenX, screenY);
    }

    @Override
    public void onMove(int x, int y, int screenX, int screenY) {
        GestureCallback.super.onMove(x, y, screenX, screenY);
    }

    @Override
    public void onRelease(int x, int y, int screenX, int screenY) {
        GestureCallback.super.onRelease(x, y, screenX, screenY);
    }

    @Override
    public void onSingleTap(int x, int y, int screenX, int screenY) {
        GestureCallback.super.onSingleTap(x, y, screenX, screenY);
    }

    @Override
    public void debug(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void debugError(@NotNull String tag, @NotNull String text, @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    @Override
    public void error(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void errorReport(@NotNull String tag, @NotNull String text, @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    @Override
    public void info(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Nullable
    public final PageEventListener getActionListener() {
        return this.actionListener;
    }

    /**
     * Passed to the delegate so selection events reach the listener, while the delegate's
     * overrides also repaint this view.
     */
    public final void setActionListener(@Nullable PageEventListener value) {
        this.bookListener.setListener(value);
        this.actionListener = value;
    }

    public void logDebug(@NotNull String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logDebug(this, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

    @NotNull
    @Override
    public String getTAG() {
        return "read-view";
    }

    public final void setThemeColor(@NotNull ReadTheme color) {
        Intrinsics.checkParameterIsNotNull(color, "color");
        // Compares by reference; setting the same theme again causes no redraw.
        if (color == this.themeColor) {
            return;
        }

        this.themeColor = color;
        this.markDirty();
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        // Each nested check returns without drawing until the bitmap, reading context and page
        // info all exist.
        Bitmap cache = this.bitmap;
        if (cache != null) {
            ReadingContext bookData = this.bookData;
            if (bookData != null) {
                PageInfo pageInfo = this.pageInfo;
                if (pageInfo != null) {
                    long startTimestamp = System.currentTimeMillis();
                    // Runs on the first draw after a page change or resize; needDraw is then
                    // forced so the new text is painted.
                    if (this.page == null || this.needPrepare) {
                        this.preparePage(bookData, pageInfo);
                        this.needPrepare = false;
                        this.needDraw = true;
                        this.logDebug("prepare page: " + pageInfo.getPageIndex() + " time: " + (System.currentTimeMillis() - startTimestamp));
                    }

                    ZLTextPage currentPage = this.page;
                    if (currentPage != null) {
                        if (this.needDraw) {
                            this.logDebug("draw bitmap!");
                            // Draws through the paint context built over the cached bitmap, using
                            // the current theme and selection, and passes an empty list as the
                            // last argument.
                            PageDrawUtils.drawPageText(this.getPaintContext(), bookData.getTextStyle(), currentPage, this.themeColor,
                                    this.get_selectionHelper().getSelection(), CollectionsKt.emptyList());
                            this.needDraw = false;
                        }

                        // The whole bitmap is scaled into the full view rectangle; for example, a
                        // bitmap half the view's width and height is stretched two times in each
                        // direction.
                        Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
                        if (canvas != null) {
                            canvas.drawBitmap(cache, null, rect, this.paint);
                        }
                        PageInfo drawnInfo = this.pageInfo;
                        this.logDebug("on draw: " + (drawnInfo != null ? Integer.valueOf(drawnInfo.getPageIndex()) : null)
                                + " time: " + (System.currentTimeMillis() - startTimestamp));
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        // The detector forwards gestures to its current callback: this view at first, then the
        // selection helper.
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // A zero width or height is ignored, which keeps the old bitmap and paint context.
        if (w > 0 && h > 0) {
            Bitmap it = this.bitmap;
            if (it != null) {
                // The old bitmap is recycled and the field cleared before allocation, so nothing
                // draws from a recycled bitmap.
                it.recycle();
            }

            this.bitmap = (Bitmap)null;
            // Returns the bitmap to draw into and the scale between it and the view, which the
            // paint context needs.
            Pair<Bitmap, Float> result = PageRenderUtils.instance.allocateScaledBitmap(w, h);
            Bitmap scaledBitmap = result.component1();
            float scale = ((Number)result.component2()).floatValue();
            this.logDebug("onSizeChanged: " + w + " * " + h + ", scale: " + scale);
            this.paintContext = PageRenderUtils.instance.createPaintContext(w, h, scaledBitmap, scale);
            this.bitmap = scaledBitmap;
            // The page is laid out again against the new context on the next onDraw.
            this.needPrepare = true;
        }
    }

    public ReadView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.paint = new Paint();
        // Starts on the white theme until setThemeColor changes it.
        this.themeColor = ReadTheme.WhiteTheme;
        // Both overrides run the base handling first and then mark the view dirty, so input
        // re-enabling and selection changes become visible.
        this.bookListener = new ListenerDelegate() {
            @Override
            public void enableUserInput() {
                super.enableUserInput();
                ReadView.this.markDirty();
            }

            @Override
            public void onSelectionChanged(int page, int paragraphIndex, @NotNull ZLTextSelection selection) {
                Intrinsics.checkParameterIsNotNull(selection, "selection");
                super.onSelectionChanged(page, paragraphIndex, selection);
                ReadView.this.markDirty();
            }
        };

        this.tapZones = new SelectionHelper.RegionFinder() {
            // 50 dp converted to pixels once, on first use, and cached.
            private final Lazy heightPaddingLazy = LazyUtils.lazy(new Function0<Integer>() {
                @Override
                public Integer invoke() {
                    return DimensionUtils.INSTANCE.dpToPx(context, 50);
                }
            });

            private final int getHeightPadding() {
                return ((Number)this.heightPaddingLazy.getValue()).intValue();
            }

            // Left quarter maps to 1, middle half to 3, right quarter to 2; -1 outside the padded area.
            @Override
            public int findRegionIndex(int x, int y) {
                int width = ReadView.this.getWidth();
                int height = ReadView.this.getHeight();
                int padding = this.getHeightPadding();
                int resultRegionIndex = -1;
                // Example with width 1000, height 2000 and a padding of 150 px: a tap at (200,
                // 500) gives 1, (600, 500) gives 3, (900, 500) gives 2, and (600, 100) gives -1. x
                // = 0 also gives -1.
                if (y >= padding && y <= height - this.getHeightPadding() && x > 0 && x <= width) {
                    double dx = x;
                    double dw = width;
                    resultRegionIndex = dx <= 0.25 * dw ? 1 : dx <= dw * 0.75 ? 3 : 2;
                }

                return resultRegionIndex;
            }
        };
        // Deferred so the paint context already exists when the helper is first needed.
        this.selectionHelperLazy = LazyUtils.lazy(new Function0<SelectionHelper>() {
            @NotNull
            @Override
            public SelectionHelper invoke() {
                return new SelectionHelper(context, ReadView.this, ReadView.this.getPaintContext(),
                        ReadView.this.bookListener, ReadView.this.tapZones);
            }
        });
        // The detector starts with this view as its callback.
        this.gestureDetector = new TouchGestureDetector(this);
    }

    // Default-argument constructor: bit 2 defaults attrs to null, bit 4 defaults defStyleAttr to 0.
    public ReadView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
