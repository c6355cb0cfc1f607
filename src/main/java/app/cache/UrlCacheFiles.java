package app.cache;

import app.AppContext;
import app.util.FileUtils;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class UrlCacheFiles {

    public static final UrlCacheFiles instance = new UrlCacheFiles();
    /**
     * Получить имя файла для сохранения результатов запроса к УРЛ.
     * @param url адрес запроса
     * @return файл
     */
    public final File cacheFile(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        // The URL is turned into a file name with a 100-character limit. Files live under the
        // http_cache subdirectory, which is created on every call if it is absent.
        String fileName = FileUtils.INSTANCE.encodeFileName(url,maxFileNameSize);
        File cacheDir = new File(FileUtils.INSTANCE.getExternalFilesDirOrDefault(AppContext.getContext()),"http_cache");
        FileUtils.INSTANCE.ensureDirExists(cacheDir);
        return new File(cacheDir,fileName);
    }

    /**
     * Максимальная длина имени файла.
     */
    private static final int maxFileNameSize = 100;


    private UrlCacheFiles() {
    }

}
