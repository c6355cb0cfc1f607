/*
 * Gives access to the app-private folder for downloaded store books and derives book ids from the
 * names of the files in it.
 */
package com.miretix.android.bookshop.store;

import app.util.FileUtils;

import app.AppContext;

import com.miretix.android.bookshop.base.BookInfo;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BookFileStore {
    public static final BookFileStore INSTANCE = new BookFileStore();

    private BookFileStore(){}

    /**
     * Subdirectories are skipped and each file name is cut at its first dot, e.g. b12.epub and
     * b12.part.tmp both give b12. Several files of one book therefore give repeated ids, and a
     * name that starts with a dot gives an empty id.
     */
    public final List<String> listBookIds() {
        File dir = getDownloadDir();
        File[] arr = dir.listFiles();
        List<File> files = new ArrayList<File>();
        for (File it : arr) {
            if(it.isFile()) files.add(it);
        }
        return CollectionsKt.map(files, new Function1<File, String>() {
            @Override
            public String invoke(File it) {
                String name = it.getName();
                if(name.contains(".")) {
                    name = StringsKt.split(name, new String[]{"."}, false, 0).get(0);
                }
                return name;
            }
        });
    }

    public final BookInfo getBookInfo(@NotNull String bookId) {
        Intrinsics.checkParameterIsNotNull(bookId, "bookId");
        return null;
    }

    public final void saveBook(@NotNull BookInfo info) {
        Intrinsics.checkParameterIsNotNull(info, "info");
    }

    /**
     * Creates the folder on each call if needed, so callers can write into the returned directory
     * directly.
     */
    public final File getDownloadDir() {
        File dir = new File(AppContext.getContext().getFilesDir(), "StoreBooks_download");
        FileUtils.INSTANCE.ensureDirExists(dir);
        return dir;
    }
}
