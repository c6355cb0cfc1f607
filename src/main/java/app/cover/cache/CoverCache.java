/*
 * Keeps rendered book covers in an LRU cache keyed by file path, and renders missing or too-small
 * covers on a background thread. loadCover answers from the cache first, then skips paths that
 * have failed too often, then posts a RenderTask that calls the composite loader, stores the
 * bitmap and posts the caller's callback through AppExecutors. Failure counts live in a separate
 * map guarded by its own monitor, and every bitmap leaving the cache is recycled in entryRemoved.
 * One shared instance is exposed through Companion.getInstance.
 */
package app.cover.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.bitmap.BitmapHolder;
import app.log.Loggable;
import app.thread.AppExecutors;
import app.thread.BackgroundThread;
import app.book.format.BookFormat;
import app.reader.source.ReaderRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CoverCache extends LruCache<String, CoverCache.CoverResult> implements Loggable {
    private final CoverLoader loader;
    /**
     * Failed renders per path; every read and write synchronizes on the map itself, because render
     * tasks update it from the background thread.
     */
    private final Map<String, Integer> failCounts;
    public static final Companion Companion = new Companion(null);
    /**
     * Built when the class loads, so the loader list is taken from ReaderRepository.instance at
     * that moment.
     */
    private static final CoverCache instance = new CoverCache();

    /**
     * Cache value: the bitmap plus the path, format and requested size it was rendered for, which
     * loadCover compares against later requests.
     */
    public static final class CoverResult extends BitmapHolder {
        private final int height;
        private final String path;
        private final BookFormat type;
        private final int width;

        public final int getHeight() {
            return this.height;
        }

        public final String getPath() {
            return this.path;
        }

        public final BookFormat getType() {
            return this.type;
        }

        public final int getWidth() {
            return this.width;
        }

        public CoverResult(String path, BookFormat type, int width, int height, Bitmap bitmap) {
            super(bitmap);
            Intrinsics.checkParameterIsNotNull(path, "path");
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
            this.path = path;
            this.type = type;
            this.width = width;
            this.height = height;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final CoverCache getInstance() {
            return CoverCache.instance;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public CoverCache() {
        // LruCache counts each entry as size 1 unless sizeOf is overridden, so this holds at most
        // 40 covers whatever their bitmap size.
        super(40);
        this.failCounts = new LinkedHashMap();
        this.loader = new CompositeCoverLoader(ReaderRepository.instance.getSources());
    }

    // Recycles the bitmap of every entry that leaves the cache.
    @Override
    protected void entryRemoved(boolean evicted, String key, CoverResult oldValue, CoverResult newValue) {
        if (oldValue != null) {
            // Clears the bitmap under the holder's lock, so code taking that lock sees either a
            // live bitmap or null.
            synchronized (oldValue.getLock()) {
                Bitmap bitmap = oldValue.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                oldValue.setBitmap(null);
            }
        }
    }

    // A path that has failed twice is not rendered again.
    private final boolean hasFailed(String path) {
        boolean failed;
        synchronized (this.failCounts) {
            Integer num = this.failCounts.get(path);
            // A missing entry counts as 0; after two recorded failures (0 to 1 to 2) the path is
            // skipped.
            if ((num != null ? num.intValue() : 0) >= 2) {
                failed = true;
            } else {
                failed = false;
            }
        }
        return failed;
    }

    private final void recordFailure(String path) {
        logInfo("path fail: " + path);
        synchronized (this.failCounts) {
            Map<String, Integer> map = this.failCounts;
            Integer num = this.failCounts.get(path);
            if (num == null) {
                num = 0;
            }
            // The read and write stay inside one lock, so two tasks failing together both count.
            map.put(path, num.intValue() + 1);
        }
    }

    public final boolean isSupported(BookFormat type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return this.loader.supports(type);
    }

    public final void loadCover(final String path, final BookFormat type, final int width, final int height, final Function1<? super CoverResult, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(callback, "loaded");
        // Unsupported formats return without calling the callback.
        if (!isSupported(type)) {
            return;
        }
        CoverResult result = get(path);
        if (result != null) {
            callback.invoke(result);
            // A cached cover is delivered at once on the calling thread; if it is smaller, e.g.
            // 100x150 cached for a 200x300 request, rendering continues and the callback fires
            // again with the larger cover.
            if (result.getWidth() >= width && result.getHeight() >= height) {
                logInfo("match: " + path);
                return;
            } else {
                logInfo("match small size and load: " + path);
            }
        }
        // Checked after the cache, so a cached cover is still delivered once failures block
        // re-rendering.
        if (hasFailed(path)) {
            logInfo("has fail: " + path);
            return;
        }
        final class RenderTask extends Lambda implements Function0 {
            RenderTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                render();
                return Unit.INSTANCE;
            }

            public final void render() {
                Bitmap bitmap;
                CoverResult coverResult;
                try {
                    CoverCache.this.logInfo("render cover: " + path + ", " + String.valueOf(type));
                    // Any throwable, including the composite loader's IllegalArgumentException,
                    // counts as a failure and ends the task without calling back.
                    bitmap = CoverCache.this.loader.load(new File(path), type, width, height);
                } catch (Throwable e) {
                    CoverCache.this.recordFailure(path);
                    CoverCache.this.logThrowable(e);
                    return;
                }
                if (bitmap != null) {
                    coverResult = new CoverResult(path, type, width, height, bitmap);
                    // Replacing an existing entry makes LruCache call entryRemoved on the old
                    // result, recycling the smaller bitmap.
                    CoverCache.this.put(path, coverResult);
                    // Unlike the cache-hit call, this callback goes through
                    // AppExecutors.postToMain.
                    CoverCache.this.postLoaded(callback, coverResult);
                } else {
                    CoverCache.this.recordFailure(path);
                }

            }
        }
        BackgroundThread.INSTANCE.post(new RenderTask());
    }

    public final void clear() {
        logInfo("clear all");
        // Each removed entry passes through entryRemoved, so all cached bitmaps are recycled;
        // failure counts are kept.
        evictAll();
    }

    private final void postLoaded(Function1<? super CoverResult, Unit> callback, CoverResult result) {
        AppExecutors.INSTANCE.postToMain(new PostLoadedAction(callback, result));
    }

    /**
     * The Loggable methods below only check arguments and forward to Loggable.LoggableDefaults.
     */
    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

    @Override
    public String getTAG() {
        return "cover-cache";
    }

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    public void logInfo(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logInfo(this, text);
    }

    public void logThrowable(Throwable e) {
        Loggable.LoggableDefaults.logThrowable(this, e);
    }
}
