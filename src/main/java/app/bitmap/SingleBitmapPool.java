/*
 * Caches at most one Bitmap for reuse. get hands out the cached bitmap only on an exact match of
 * width, height and config, and otherwise asks the BitmapFactory for a new one. put stores a
 * bitmap and recycles whatever it displaces, and clear recycles and empties the slot. The slot is
 * read and written only under the instance monitor, while bitmap creation and logging happen
 * outside it.
 */
package app.bitmap;

import android.graphics.Bitmap;

import app.log.Loggable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SingleBitmapPool implements BitmapPool, Loggable {

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        Bitmap polledBitmap = null;
        synchronized (this) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                // A recycled or mismatched cached bitmap is left in place rather than returned.
                // For example, a cached 100 * 200 ARGB_8888 bitmap is not given to a request for
                // 200 * 100, and stays for a later matching request.
                if (!bitmap.isRecycled() && bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                    // Emptying the slot before returning means two callers can never receive the
                    // same cached bitmap.
                    this.bitmap = null;
                    polledBitmap = bitmap;
                }
            }
        }
        if (polledBitmap != null) {
            log("get cache (" + width + " * " + height + ')');
        } else {
            log("create bitmap (" + width + " * " + height + ')');
            // Creation runs outside the lock, so a slow allocation does not block put or clear on
            // other threads.
            polledBitmap = this.bitmapFactory.create(width, height, config);
        }
        return polledBitmap;
    }

    public void clear() {
        log("clear");
        synchronized (this) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.bitmap = null;
        }
    }

    public void put(Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        log("put bitmap");
        // A recycled bitmap is dropped without touching the slot, so the currently cached bitmap
        // survives.
        if (!bitmap.isRecycled()) {
            synchronized (this) {
                Bitmap bitmap2 = this.bitmap;
                if (bitmap2 != null) {
                    // Only one bitmap is kept, so the displaced one is recycled to free its
                    // memory.
                    bitmap2.recycle();
                }
                this.bitmap = bitmap;
            }
        }
    }

    public void log(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logError(this, text);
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
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    @Override
    public String getTAG() {
        return "single-bitmap";
    }

    public SingleBitmapPool(BitmapFactory bitmapFactory) {
        Intrinsics.checkParameterIsNotNull(bitmapFactory, "bitmapFactory");
        this.bitmapFactory = bitmapFactory;
    }

    private Bitmap bitmap;
    private final BitmapFactory bitmapFactory;

    /**
     * Bit 1 of mask selects a new DefaultBitmapFactory in place of the bitmapFactory argument.
     */
    public SingleBitmapPool(BitmapFactory bitmapFactory, int mask, DefaultConstructorMarker constructorMarker) {
        this((mask & 1) != 0 ? new DefaultBitmapFactory() : bitmapFactory);
    }

}
