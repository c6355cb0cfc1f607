/*
 * Builds the bookshop's catalogue from JSON files bundled in the app assets. loadAssetBooks walks
 * the book references of the repository's bookshop, reads each referenced asset as a JSON array of
 * BookInfo, sorts that file's entries and appends them, so the result is grouped by reference in
 * reference order. Errors are not caught: any read or parse failure propagates out of
 * loadAssetBooks, and no partial list is returned.
 */
package com.miretix.android.bookshop.store;

import app.log.Loggable;
import app.reader.source.ReaderRepository;
import app.json.JsonLists;
import app.util.StreamUtils;

import app.AppContext;

import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.LocalBookRef;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public final class BookInfoLoader implements Loggable {

    public static final BookInfoLoader INSTANCE = new BookInfoLoader();

    private BookInfoLoader() {}

    /**
     * The stream is closed through closeFinally on both paths; if reading failed, the original
     * error is thrown after closing. Checked exceptions such as IOException or JSONException leave
     * through rethrow unchanged.
     */
    @NotNull
    private final List<BookInfo> readBooksFile(String path) {
        try {
            String text = "";
            InputStream ins = AppContext.getContext().getAssets().open(path);
            try{
                text = StreamUtils.readString$default(StreamUtils.StreamCopier, ins, null, 2, null);
            }catch (Throwable e) {
                CloseableKt.closeFinally(ins, e);
                throw e;
            }
            CloseableKt.closeFinally(ins, null);

            JSONArray array = new JSONArray(text);
            // Each array element becomes a BookInfo through the parser from BookInfo.FACTORY.
            return JsonLists.instance.toObjectList(array, BookInfo.FACTORY.getJsonParser());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @NotNull
    public final List<BookInfo> loadAssetBooks() {
        logDebug("getBooksFromAssets");
        Iterable<LocalBookRef> refs = ReaderRepository.instance.getBookshop().getBooks();
        List<BookInfo> result = new ArrayList<BookInfo>();
        for(LocalBookRef ref : refs) {
            List<BookInfo> list = INSTANCE.readBooksFile(ref.getLocalPath());
            INSTANCE.logMessage("asset: get " + ref.getSourceId() + " " + list.size());

            // Sorting is per file, not over the whole result: orders 1, 5, 3 in one file become 5,
            // 3, 1, and the next file's books follow them whatever their order.
            list = CollectionsKt.sortedWith(list, new BookOrderComparator<BookInfo>());
            result.addAll(list);
        }
        return result;
    }

    public static final class BookOrderComparator<T> implements Comparator<T> {

        @Override
        public final int compare(T a, T b) {
            // b is compared with a, which reverses the natural order so higher order values come
            // first.
            return ComparisonsKt.compareValues(((BookInfo)b).getOrder(), ((BookInfo)a).getOrder());
        }

    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // throwable leaves unchanged while the compiler sees no checked exception. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * The Loggable members forward to Loggable.LoggableDefaults with this object.
     */
    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }
    @Override
    public String getTAG() {
        return "book-info-load";
    }
    @Override
    public void debug(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }
    @Override
    public void debugError(@NotNull String tag, @NotNull String text, @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }
    public void logDebug(@NotNull String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logDebug(this, text);
    }
    public void logMessage(@NotNull String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logMessage(this, text);
    }
    @Override
    public void error(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }
    @Override
    public void errorReport(@NotNull String tag, @NotNull String text, @NotNull Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }
    @Override
    public void info(@NotNull String tag, @NotNull String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }
}
