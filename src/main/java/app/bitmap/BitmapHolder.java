/*
 * Wraps an optional Bitmap together with a private lock object, so drawing code and code that
 * recycles the bitmap can coordinate on the same monitor. isBitmapValid reports whether a bitmap
 * is present and not yet recycled.
 */
package app.bitmap;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public class BitmapHolder {

    private Bitmap bitmap;

    public BitmapHolder() {
        this.lock = new Object();
    }

    public BitmapHolder(Bitmap bitmap) {
        // Chaining to the no-argument constructor is what creates the lock, so both constructors
        // leave it non-null.
        this();
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Object getLock() {
        return this.lock;
    }

    /**
     * Returns false both when no bitmap is set and when it was recycled; callers in this package
     * check it while holding getLock().
     */
    public final boolean isBitmapValid() {
        Bitmap current = this.bitmap;
        boolean valid;
        if (current != null) {
            valid = !current.isRecycled();
        } else {
            valid = false;
        }
        return valid;
    }

    // Guards use of the bitmap against it being recycled concurrently.
    private final Object lock;

}
