/*
 * Pools bitmaps of one fixed width, height and config in a FIFO list capped at maxSize. get serves
 * matching requests from the list or with a new bitmap, and routes other sizes straight to the
 * BitmapFactory. put keeps a returned bitmap when the list has room and recycles it otherwise.
 * trimToSize and clear recycle surplus entries. Every access to the list happens under the
 * instance monitor.
 */
package app.bitmap;

import android.graphics.Bitmap;

import app.log.Loggable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedList;

public final class SizedBitmapPool implements BitmapPool, Loggable {

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        Bitmap bitmap;
        // Only a request matching all three pool parameters may reuse a pooled bitmap; any other
        // request gets an uncached bitmap from the factory.
        if (this.width == width && this.height == height && this.config == config) {
            bitmap = pollBitmap();
        } else {
            log("create bitmap with other size");
            bitmap = this.bitmapFactory.create(width, height, config);
        }
        return bitmap;
    }

    public final void clear() {
        trimToSize(-1);
    }

    /**
     * Removes bitmaps from the head, oldest first, and recycles each one until at most i remain. A
     * negative i is treated as 0, which is how clear empties the pool.
     */
    public final void trimToSize(int i) {
        if (i < 0) {
            i = 0;
        }
        log("trim to size: " + i);
        synchronized (this) {
            while (this.bitmaps.size() > i) {
                Bitmap poll = this.bitmaps.poll();
                if (poll != null) {
                    poll.recycle();
                }
            }
        }
    }

    public void put(Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        // A bitmap of any other width or height is recycled and logged rather than kept.
        if (bitmap.getWidth() == this.width && bitmap.getHeight() == this.height) {
            synchronized (this) {
                // Example with maxSize 3: the first three returned bitmaps are kept, and a fourth
                // put while three are cached is recycled.
                if (this.bitmaps.size() < this.maxSize) {
                    log("put bitmap to cache: " + this.bitmaps.size());
                    this.bitmaps.add(bitmap);
                } else {
                    if (this.bitmaps.size() > this.maxSize) {
                        // trimToSize re-enters the monitor already held here, which Java allows,
                        // and cuts the list back to maxSize.
                        trimToSize(this.maxSize);
                    }
                    log("full, recycle");
                    bitmap.recycle();
                }
            }
            return;
        }
        warn("put bitmap not the size");
        bitmap.recycle();
    }

    public void log(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logError(this, text);
    }

    public void warn(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logInfo(this, text);
    }

    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    /**
     * Takes the oldest pooled bitmap under the lock. When the list is empty, it creates one with
     * Bitmap.createBitmap from the pool's own dimensions and config.
     */
    public final Bitmap pollBitmap() {
        Bitmap poll;
        synchronized (this) {
            poll = this.bitmaps.poll();
        }
        if (poll != null) {
            log("get bitmap from cache");
        } else {
            log("create new bitmap");
            poll = Bitmap.createBitmap(this.width, this.height, this.config);
            Intrinsics.checkExpressionValueIsNotNull(poll, "Bitmap.createBitmap(width, height, config)");
        }
        return poll;
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return false;
    }

    @Override
    public String getTAG() {
        // Example: a 1080 by 1920 pool logs under the tag bmp1080-1920.
        return "bmp" + this.width + '-' + this.height;
    }

    public SizedBitmapPool(int maxSize, Bitmap.Config config, int width, int height, BitmapFactory bitmapFactory) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        Intrinsics.checkParameterIsNotNull(bitmapFactory, "bitmapFactory");
        this.width = width;
        this.height = height;
        this.config = config;
        this.bitmapFactory = bitmapFactory;
        this.bitmaps = new LinkedList<>();
        this.maxSize = maxSize;
    }

    private int maxSize;
    private final int width;
    private final int height;
    private final Bitmap.Config config;
    private final BitmapFactory bitmapFactory;
    private final LinkedList<Bitmap> bitmaps;

    /**
     * Bit 16 of mask selects a new DefaultBitmapFactory in place of the bitmapFactory argument.
     */
    public SizedBitmapPool(int maxSize, Bitmap.Config config, int width, int height, BitmapFactory bitmapFactory, int mask, DefaultConstructorMarker constructorMarker) {
        this(maxSize, config, width, height, (mask & 16) != 0 ? new DefaultBitmapFactory() : bitmapFactory);
    }

}
