/*
 * Sends cover rendering to the first loader in an ordered list that accepts the book format, so
 * list order decides which loader wins when several support the same format.
 */
package app.cover.cache;

import android.graphics.Bitmap;

import app.book.format.BookFormat;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class CompositeCoverLoader implements CoverLoader {
    private final List<CoverLoader> loaders;

    public CompositeCoverLoader(List<? extends CoverLoader> loaders) {
        Intrinsics.checkParameterIsNotNull(loaders, "loaders");
        // The unchecked cast keeps the caller's list object; the wildcard only widens its element
        // type.
        this.loaders = (List<CoverLoader>) loaders;
    }

    @Override
    public Bitmap load(File file, BookFormat type, int width, int height) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        Intrinsics.checkParameterIsNotNull(type, "type");
        for (CoverLoader coverLoader : this.loaders) {
            if (coverLoader.supports(type)) {
                return coverLoader.load(file, type, width, height);
            }
        }
        // Reached when no loader supports the format; CoverCache checks supports first and treats
        // any throwable from load as a failure.
        throw new IllegalArgumentException(type + " not support!");
    }

    @Override
    public boolean supports(BookFormat type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        for (CoverLoader coverLoader : this.loaders) {
            if (coverLoader.supports(type)) {
                return true;
            }
        }
        return false;
    }
}
