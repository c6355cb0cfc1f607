/*
 * Singleton function that turns possibly-null book data into a boxed page count, so a missing book
 * is treated as zero pages.
 */
package com.miretix.app.reader.pdf;

import androidx.arch.core.util.Function;

import com.miretix.app.reader.pdf.book.BookData;

/**
 * Maps book data to its page count; no book gives 0.
 */
final class PageCountMapper implements Function<BookData, Integer> {
    public static final PageCountMapper INSTANCE = new PageCountMapper();

    @Override
    public Integer apply(BookData book) {
        return book != null ? book.getPageCount() : 0;
    }
}
