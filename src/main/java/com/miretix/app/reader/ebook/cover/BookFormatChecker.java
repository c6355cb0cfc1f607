/*
 * Answers two format questions: whether a BookFormat value is one of Epub, Mobi or Fb2, and
 * whether a file on disk can actually be parsed as a book. The second check reads the file's
 * metadata through the FBReader plugin that matches the file. The stateless singleton is created
 * in the static initializer.
 */
package com.miretix.app.reader.ebook.cover;

import app.book.format.BookFormat;

import com.miretix.app.reader.ebook.config.AppSystemInfo;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public final class BookFormatChecker {
    public static final BookFormatChecker INSTANCE;

    private BookFormatChecker() {
    }

    public final boolean supportsFormat(BookFormat format) {
        Intrinsics.checkParameterIsNotNull(format, "type");
        // Fb2 is accepted here even though the cover renderer's loader supports only Epub and
        // Mobi.
        return format == BookFormat.Epub || format == BookFormat.Mobi || format == BookFormat.Fb2;
    }

    /**
     * Probes the file by building a throwaway Book with id -1 and letting the matching plugin read
     * its metainfo, so the file is really parsed. Any Throwable, including the
     * NullPointerException raised when no plugin matches, yields false.
     */
    public final boolean isBookFile(File file) {
        boolean readable;
        Intrinsics.checkParameterIsNotNull(file, "file");
        try {
            ZLFile zlFile = ZLFile.createFileByPath(file.getAbsolutePath());
            Book book = new Book(-1, file.getAbsolutePath(), null, null, null);
            FormatPlugin plugin = PluginCollection.Instance(AppSystemInfo.INSTANCE).getPlugin(zlFile);
            if (plugin != null) {
                plugin.readMetainfo(book);
                readable = true;
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Throwable th) {
            readable = false;
        }
        return readable;
    }

    static {
        BookFormatChecker bookFormatChecker = new BookFormatChecker();
        INSTANCE = bookFormatChecker;
    }
}
