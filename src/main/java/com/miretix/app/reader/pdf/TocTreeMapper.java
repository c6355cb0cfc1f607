package com.miretix.app.reader.pdf;

import androidx.arch.core.util.Function;

import com.miretix.app.reader.pdf.book.BookData;
import com.miretix.app.reader.read.model.Chapter;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * Maps book data to its table of contents. A null book or null list falls back to an empty list instead of
 * returning null.
 */
final class TocTreeMapper implements Function {
    public static final TocTreeMapper INSTANCE = new TocTreeMapper();

    @Override
    public Object apply(Object o) {
        return mapToToc((BookData) o);
    }

    public final List<Chapter> mapToToc(BookData book) {
        List<Chapter> list;
        if (book != null) {
            list = book.getTocDatas();
            if (list != null) {
                return list;
            }
        }

        list = CollectionsKt.emptyList();
        return list;
    }
}
