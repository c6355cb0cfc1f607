/*
 * Maps a list of book file items to their file details for a LiveData transformation, one detail
 * per item in the same order. A null list becomes an empty list.
 */
package app.cover.viewmodel;

import androidx.arch.core.util.Function;

import app.book.format.FileDetail;
import app.reader.source.model.BookFileItem;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FavoritePageInfoMapper implements Function<List<BookFileItem>, List<FileDetail>> {
    public static final FavoritePageInfoMapper INSTANCE = new FavoritePageInfoMapper();

    FavoritePageInfoMapper() {
    }

    @Override
    public List<FileDetail> apply(List<BookFileItem> list) {
        return mapToPageInfos(list);
    }

    public final List<FileDetail> mapToPageInfos(List<BookFileItem> list) {
        if (list != null) {
            // A List is a Collection, so its own size is the initial capacity here. The default of
            // ten would apply only to other iterables.
            List<FileDetail> infos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            Iterator<BookFileItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                infos.add(iterator.next().getDetail());
            }
            return infos;
        }
        return CollectionsKt.emptyList();
    }
}
