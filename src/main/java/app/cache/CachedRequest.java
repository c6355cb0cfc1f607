/*
 * Loads the text behind a URL and hands it to a parser. The text comes from a per-URL file when
 * caching is on and the file is younger than maxAgeMillis; otherwise it is fetched through
 * Downloader and written back to that file. The file location comes from UrlCacheFiles and is held
 * in a Lazy. One AtomicBoolean carries cancellation: cancel sets it, load clears it on entry, and
 * the downloader polls it. CancelCheck turns the flag into the shared Canceled throwable after the
 * fetch and again before parsing.
 */
package app.cache;

import app.util.FileUtils;
import app.util.LazyUtils;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CachedRequest<T> {
    private final String requestUrl;
    private final Function1<String, T> responseParser;

    /**
     * Если true - то берем данные из кеша, файл для которого создан недавно.
     */
    private final boolean useCache;

    /**
     * Single shared instance thrown on cancellation. It is a checked Throwable, so CancelCheck
     * raises it without a throws clause.
     */
    public static final class Canceled extends Throwable {
        public static final Canceled instance = new Canceled();

        private Canceled() {
            super("task canceled");
        }
    }

    /**
     * Возраст кеша (файла), если старее - то пробуем обновить данные
     * из сети.
     */
    private final long maxAgeMillis;

    public CachedRequest(String requestUrl, Function1<? super String, ? extends T> parser, boolean useCache, long maxAgeMillis) {
        super();
        Intrinsics.checkParameterIsNotNull(requestUrl, "requestUrl");
        Intrinsics.checkParameterIsNotNull(parser, "responseParser");
        this.requestUrl = requestUrl;
        responseParser = (Function1<String, T>) parser;
        this.useCache = useCache;
        this.maxAgeMillis = maxAgeMillis;
        canceled = new AtomicBoolean(false);
        // The file lookup goes through a Lazy, so UrlCacheFiles.cacheFile, which also makes sure
        // the http_cache directory exists, is reached from getCacheFile and not during
        // construction.
        cacheFileLazy = LazyUtils.lazy(new Function0<File>() {
            @Override
            public File invoke() {
                return UrlCacheFiles.instance.cacheFile(getRequestUrl());
            }
        });
    }

    /**
     * Default-argument constructor: bit 4 of mask forces useCache to false, and bit 8 forces
     * maxAgeMillis to 7*86_400_000 = 604,800,000 ms, seven days. For example, mask 12 applies both
     * defaults, while mask 0 keeps every passed value.
     */
    public CachedRequest(
            String requestUrl, Function1 parser, boolean useCache
            , long maxAgeMillis, int mask, DefaultConstructorMarker defaultConstructorMarker
    ) {
        this(requestUrl, parser
                , (mask & 4) != 0 ? false : useCache
                , (mask & 8) != 0 ? (long) (7*86_400_000) : maxAgeMillis);
    }

    private final AtomicBoolean canceled;

    /**
     * Файл для кеша.
     */
    private final Lazy cacheFileLazy;
    private final File getCacheFile() {
        return (File) cacheFileLazy.getValue();
    }

    private static final KProperty[] propertyRefs;

    /**
     * Выставить признак отмены.
     */
    public final void cancel() {
        canceled.set(true);
    }

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final boolean isCanceled() {
        return canceled.get();
    }

    /**
     * Загрузить, если есть кеш - то берем данные из него,
     * если его нет или он старый то скачиваем данные заново.
     * @return разобранный результат запроса.
     * @throws IOException ошибки обработки.
     */
    public final T load() throws IOException {
        if (requestUrl.length() == 0) {
            throw new IllegalArgumentException("request url is empty");
        }
        CancelCheck cancelCheck = new CancelCheck();
        // Clearing the flag here discards a cancel made before load starts; only a cancel during
        // this load stops it.
        canceled.set(false);

        String response;
        // The cache is read only when caching is on, the file exists and it is not older than
        // maxAgeMillis; any miss falls to the network branch.
        if (useCache
                && getCacheFile().exists()
                && !FileUtils.INSTANCE.isFileOlderThan(getCacheFile(), maxAgeMillis)){
            response = FilesKt.readText(getCacheFile(), Charsets.UTF_8);
        }else{
            // The Function0 passed last lets the downloader read this request's cancel flag while
            // it fetches.
            response = Downloader.INSTANCE.fetchString(this.requestUrl
                    , 10_000, 10_000
                    , new Function0<Boolean>() {
                        // Named helper so that invoke reaches the outer request's flag; a bare
                        // isCanceled() call inside this anonymous class resolves to this method.
                        public final boolean isCanceled() {
                            return CachedRequest.this.isCanceled();
                        }

                        @Override
                        public Boolean invoke() {
                            return isCanceled();
                        }
                    });

            // Checked before writing, so a canceled download never replaces the cache file.
            cancelCheck.checkCanceled();

            if (useCache) {
                try {
                    // попробуем записать кеш, ошибки игнорируем.
                    FilesKt.writeText(getCacheFile(), response, Charsets.UTF_8);
                } catch (Throwable e) {
                    // При ошибке записи кеша - удаляем файл с кешем.
                    try {
                        // A failed write may leave a partial file; removing it keeps the next load
                        // from reading that file as a fresh cache hit.
                        if (getCacheFile().exists()) {
                            getCacheFile().delete();
                        }
                    } catch (Throwable ee) {
                        // ничего не делаем.
                    }
                }
            }
        }
        // Also covers the cache-hit path, so a cancel during the file read still stops the call
        // before the parser runs.
        cancelCheck.checkCanceled();
        return responseParser.invoke(response);
    }

    static {
        KProperty[] p = new KProperty[1];
        PropertyReference1Impl ref = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CachedRequest.class), "_cacheFile", "get_cacheFile()Ljava/io/File;");
        Reflection.property1(ref);
        p[0] = ref;
        propertyRefs = p;


    }

    /**
     * Проверка отмены: бросает {@link Canceled}, если выставлен признак отмены.
     */
     class CancelCheck extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            checkCanceled();
            return Unit.INSTANCE;
        }

        /**
         * The throw sits inside the try so the catch can re-raise Canceled through sneakyThrow.
         * That lets load's callers receive it even though load declares only IOException.
         */
        public final void  checkCanceled() {
            try {
                if (isCanceled()) {
                    throw CachedRequest.Canceled.instance;
                }
            } catch (Throwable throwable) {
                // Canceled - проверяемое исключение, пробрасываем его без объявления.
                throw sneakyThrow(throwable);
            }
        }

        CancelCheck() {
            super(0);
        }

        /**
         * E is inferred as RuntimeException at the call site, so the compiler accepts the
         * unchecked cast. The declared RuntimeException return lets callers write throw
         * sneakyThrow(...).
         */
        private <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
            throw (E) throwable;
        }
    }

}
