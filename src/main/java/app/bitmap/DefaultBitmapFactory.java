/*
 * Creates a fresh mutable bitmap on every call with Bitmap.createBitmap and keeps no cache; the
 * pools in this package fall back to it when their mask constructor selects the default factory.
 */
package app.bitmap;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultBitmapFactory implements BitmapFactory {

    @Override
    public Bitmap create(int width, int height, Bitmap.Config config) {
        Intrinsics.checkParameterIsNotNull(config, "config");
        Bitmap createBitmap = Bitmap.createBitmap(width, height, config);
        Intrinsics.checkExpressionValueIsNotNull(createBitmap, "Bitmap.createBitmap(width, height, config)");
        return createBitmap;
    }
}
