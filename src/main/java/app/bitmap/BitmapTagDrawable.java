/*
 * Supplies a BitmapDrawable that draws a BitmapHolder's bitmap only while it is unrecycled.
 * FACTORY checks validity under the holder's lock before constructing, and draw repeats the check
 * under the same lock. A bitmap recycled between creation and drawing is therefore skipped instead
 * of drawn.
 */
package app.bitmap;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapTagDrawable extends BitmapDrawable {

    public static final BitmapTagDrawableFactory FACTORY;

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        // Drawing happens inside the lock, so any code that recycles the bitmap while holding this
        // lock must wait until the draw finishes.
        synchronized (this.bitmapTag.getLock()) {
            if (this.bitmapTag.isBitmapValid()) {
                super.draw(canvas);
            }
        }
    }

    public BitmapTagDrawable(Resources resources, BitmapHolder bitmapTag) {
        super(resources, bitmapTag.getBitmap());
        Intrinsics.checkParameterIsNotNull(bitmapTag, "bitmapTag");
        this.bitmapTag = bitmapTag;
    }

    private final BitmapHolder bitmapTag;

    static {
        FACTORY = new BitmapTagDrawableFactory(null);
    }

    public static final class BitmapTagDrawableFactory {

        /**
         * Returns null when the holder has no bitmap or it is already recycled, so callers must
         * handle a null drawable.
         */
        public final BitmapTagDrawable create(Resources res, BitmapHolder bitmapTag) {
            Intrinsics.checkParameterIsNotNull(bitmapTag, "bitmapTag");
            BitmapTagDrawable bitmapTagDrawable = null;
            synchronized (bitmapTag.getLock()) {
                if (bitmapTag.isBitmapValid()) {
                    bitmapTagDrawable = new BitmapTagDrawable(res, bitmapTag);
                }
            }
            return bitmapTagDrawable;
        }

        private BitmapTagDrawableFactory() {
        }

        public /* synthetic */ BitmapTagDrawableFactory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
