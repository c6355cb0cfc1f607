/*
 * Declares the one call that creates a bitmap of a given width, height and pixel config.
 */
package app.bitmap;

import android.graphics.Bitmap;

/**
 * Makes the bitmaps that renderers and pools draw into.
 */
public interface BitmapFactory {

    Bitmap create(int width, int height, Bitmap.Config config);

}
