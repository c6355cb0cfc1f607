/*
 * Loads and saves a list of BookshelfItem as JSON in the file that the repository's reader
 * provider names, using JsonFileCache in both directions.
 */
package com.miretix.android.bookshop.store;

import app.json.JsonFileCache;
import app.reader.source.ReaderRepository;

import com.miretix.android.bookshop.base.BookshelfItem;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.List;

public final class BookListStore {
    public static final BookListStore INSTANCE = new BookListStore();

    private BookListStore() {}

    /**
     * Resolved on each call, so loads and saves use whatever file the provider returns at that
     * moment.
     */
    @NotNull
    private final File getStoreFile() {
        return ReaderRepository.instance.getReaderProvider().getShelfFile();
    }

    @NotNull
    public final List<BookshelfItem> loadStoredBooks() {
        File file = getStoreFile();
        JsonFileCache tool = JsonFileCache.instance;
        return tool.readObjects(file, BookshelfItem.FACTORY.getParser());
    }

    public final void saveStoredBooks(@NotNull List<? extends BookshelfItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        File file = getStoreFile();
        JsonFileCache.instance.writeList(file, list);
    }
}
