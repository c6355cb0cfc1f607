/*
 * Singleton function that turns possibly-null book data into a display title, so a book observer
 * can map it without its own null check.
 */
package com.miretix.app.reader.pdf;

import androidx.arch.core.util.Function;

import com.miretix.app.reader.pdf.book.BookData;

/**
 * Maps book data to its title; no book gives an empty title.
 */
final class BookNameMapper implements Function<BookData, String> {
    public static final BookNameMapper INSTANCE = new BookNameMapper();

    @Override
    public String apply(BookData book) {
        return book != null ? book.getTitle() : "";
    }
}
