/*
 * Sorts by add time, descending, by passing b's time before a's to compareValues. loadShelf sorts
 * with it, and elements must be BookshelfItems.
 */
package com.miretix.android.bookshop.detail;

import com.miretix.android.bookshop.base.BookshelfItem;

import java.util.Comparator;

// newest shelf items first
public final class ShelfItemComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((BookshelfItem) b).getAddTime(), ((BookshelfItem) a).getAddTime());
    }
}
