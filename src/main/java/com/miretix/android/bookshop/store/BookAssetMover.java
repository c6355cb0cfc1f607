/*
 * Copies bundled store files for a list of books out of the app assets into the store's local
 * paths, and skips the work once a setting in AppSettings records that it has run. moveAssets
 * checks the setting and posts MoveAssetsTask to a background executor. The task runs moveAsset
 * for each book id in list order, and moveAsset copies each asset that the book's AssetInfo marks
 * as present. A failed copy is logged and its partial output deleted, and the other copies
 * continue. After the loop, the main thread sets the setting and runs the caller's callback.
 */
package com.miretix.android.bookshop.store;

import android.content.Context;

import app.log.Loggable;
import app.reader.source.ReaderRepository;
import app.reader.store.AppSettings;
import app.thread.AppExecutors;
import app.util.StreamUtils;

import com.miretix.android.bookshop.paths.StorePaths;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BookAssetMover implements Loggable {

    public static final BookAssetMover INSTANCE = new BookAssetMover();

    private BookAssetMover() {}

    /**
     * Immutable set of four flags saying which assets a book ships with; equals and hashCode
     * compare all four, and toString feeds the log line in moveAsset.
     */
    public static final class AssetInfo {
        private final boolean hasImage;
        private final boolean hasSmallImage;
        private final boolean hasDetail;
        private final boolean hasEbook;

        public boolean getHasDetail() {
            return hasDetail;
        }
        public boolean getHasEbook() {
            return hasEbook;
        }
        public boolean getHasImage() {
            return hasImage;
        }
        public boolean getHasSmallImage() {
            return hasSmallImage;
        }

        public AssetInfo(
                boolean hasImage,
                boolean hasSmallImage,
                boolean hasDetail,
                boolean hasEbook
        ){
            this.hasImage = hasImage;
            this.hasSmallImage = hasSmallImage;
            this.hasDetail = hasDetail;
            this.hasEbook = hasEbook;
        }

        @Override
        public boolean equals(Object other) {
            if(this == other) return true;
            if(other instanceof AssetInfo) {
                AssetInfo xOther = (AssetInfo)other;
                return hasImage == xOther.hasImage &&
                        hasSmallImage == xOther.hasSmallImage &&
                        hasDetail == xOther.hasDetail &&
                        hasEbook == xOther.hasEbook;

            }
            return false;
        }
        @Override
        public int hashCode() {
            // Each flag adds one base-31 digit: all four true gives ((1*31+1)*31+1)*31+1 = 30784,
            // and all false gives 0.
            int code = hasImage ? 1 : 0;
            code = code*31 + (hasSmallImage ? 1 : 0);
            code = code*31 + (hasDetail ? 1 : 0);
            code = code*31 + (hasEbook ? 1 : 0);
            return code;
        }
        @Override
        public String toString() {
            return "AssetInfo(hasImage=" + hasImage + ", hasSmallImage=" + hasSmallImage + ", hasDetail=" + hasDetail + ", hasEbook=" + hasEbook + ")";
        }
    }

    /**
     * Each enabled flag adds an asset path and its destination, and the LinkedHashMap keeps the
     * order image, small image, detail, ebook. Asset names follow store/<kind>/<bookId>.<ext>, so
     * a flag set for a file absent from the assets fails only that one copy.
     */
    private final void moveAsset(Context context, String bookId, AssetInfo info) {
        logMessage("move asset: " + bookId + " " + info);
        StorePaths paths = ReaderRepository.INSTANCE.getBookshop();

        Map<String, File> assets = new LinkedHashMap<String, File>();
        if(info.getHasImage()) assets.put("store/image/" + bookId + ".webp", paths.getImageFile(bookId));
        if(info.getHasSmallImage()) assets.put("store/smallimg/" + bookId + ".webp", paths.getSmallImageFile(bookId));
        if(info.getHasDetail()) assets.put("store/detail/" + bookId + ".txt", paths.getDetailTxtFile(bookId));
        // The ebook target comes from StorePaths' default-argument helper for getLocalEbookFile
        // instead of a call with every argument.
        if(info.getHasEbook()) assets.put("store/ebook/" + bookId + ".epub", StorePaths.StorePathsDefaults.getLocalEbookFile$default(paths, bookId, null, 2, null));

        for(Map.Entry<String, File> entry : assets.entrySet()) {
            String path = entry.getKey();
            File out = entry.getValue();
            try{
                copyAssetTo(context, path, out);
            }catch (Throwable e) {
                // Deleting the target keeps a half-written file from looking complete; if the
                // delete itself fails, that is ignored so the loop reaches the next asset.
                try{
                    out.delete();
                }catch (Throwable ignored) {}
                logError("move fail: " + path, e);
            }
        }
    }

    /**
     * Opening a path that is not in the assets throws, and moveAsset turns that into a logged,
     * skipped copy.
     */
    private final void copyAssetTo(Context context, String path, File out) throws IOException {
        InputStream ins = context.getAssets().open(path);
        StreamUtils.copyToFile$default(StreamUtils.StreamCopier, ins, out, false, 4, null);
    }

    /**
     * Returns at once when the setting is already true, without running the callback. Otherwise
     * the copies run off the calling thread and the callback runs later on the main thread.
     */
    public final void moveAssets(@NotNull Context context, @NotNull final List<Pair<String, AssetInfo>> bookInfos, @NotNull Function0<Unit> callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(bookInfos, "bookInfos");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        if(AppSettings.INSTANCE.getHasBookStoreMoveAssets()) {
            logMessage("has move asset, return");
            return;
        }
        // The setting is written only after every book has been processed, even if some copies
        // failed, so later calls do not copy those assets again.
        AppExecutors.INSTANCE.post(new MoveAssetsTask(bookInfos, context, callback));
    }
    // Default-argument bridge: mask bit 4 selects the no-op callback
    public static void moveAssetsDefault(BookAssetMover instance, Context context, List bookInfos, Function0 callback, int mask, Object marker) {
        // Only bit 4 of mask is checked; when it is set, the passed callback is replaced by the
        // no-op one.
        if ((mask & 4) != 0) {
            callback = NoOpCallback.INSTANCE;
        }
        instance.moveAssets(context, bookInfos, callback);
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
        return "book-asset-mover";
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
    public void logError(@NotNull String text, @NotNull Throwable exception) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(exception, "exception");
        Loggable.LoggableDefaults.errorThrowable(this, text, exception);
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

    /**
     * Holds the arguments of one moveAssets call; invoke runs on the executor thread.
     */
    static final class MoveAssetsTask extends Lambda<Unit> implements Function0<Unit> {
        MoveAssetsTask(List<Pair<String, AssetInfo>> bookInfos, Context context, Function0<Unit> callback) {
            super(0);
            this.bookInfos = bookInfos;
            this.context = context;
            this.callback = callback;
        }
        public final Unit invoke() {
            BookAssetMover.INSTANCE.logDebug("start move assets: " + bookInfos.size());
            for (Pair pair : bookInfos) {
                String bookId = (String) pair.getFirst();
                AssetInfo info = (AssetInfo) pair.getSecond();
                BookAssetMover.INSTANCE.moveAsset(context, bookId, info);
            }
            BookAssetMover.INSTANCE.logDebug("move assets finish");
            // The setting and the callback run together on the main thread after the last copy, so
            // the callback already sees the setting as true.
            AppExecutors.INSTANCE.postToMain(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    AppSettings.INSTANCE.setHasBookStoreMoveAssets(true);
                    callback.invoke();
                    return Unit.INSTANCE;
                }
            });
            return Unit.INSTANCE;
        }

        private final List<Pair<String, BookAssetMover.AssetInfo>> bookInfos;
        private final Context context;
        private final Function0<Unit> callback;
    }

    /**
     * Used by moveAssetsDefault when no callback is given; invoking it does nothing.
     */
    static final class NoOpCallback extends Lambda<Unit> implements Function0<Unit> {
        public static final NoOpCallback INSTANCE = new NoOpCallback();

        NoOpCallback() {
            super(0);
        }

        public final Unit invoke() {
            return Unit.INSTANCE;
        }
    }
}
