/*
 * Declares a single lookup returning a bitmap that matches the requested width, height and config.
 */
package app.bitmap;

import android.graphics.Bitmap;

/**
 * Hands out bitmaps of a given size and config, reusing them where it can.
 */
public interface BitmapPool {

    Bitmap get(int width, int height, Bitmap.Config config);

}
