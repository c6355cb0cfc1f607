/*
 * Renders a book file's cover at a given size and tells which formats it handles.
 */
package app.cover.cache;

import android.graphics.Bitmap;

import app.book.format.BookFormat;

import java.io.File;

public interface CoverLoader {
    Bitmap load(File file, BookFormat type, int width, int height);

    boolean supports(BookFormat type);
}
