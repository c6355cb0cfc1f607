package app.json;

import app.log.Loggable;
import app.util.FileUtils;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * объект-обертка для сохранения данных в файле кеша.
 */

public final class JsonFileCache implements Loggable {
    public static final JsonFileCache instance = new JsonFileCache();

    /**
     * Reads a JSON array of objects. A missing, unreadable or empty file gives an empty list.
     * Unparseable content deletes the file and also gives an empty list, so the same broken cache
     * is not read again.
     */
    public final <T extends JsonSerializable> List<T> readObjects( File file,
            app.json.JsonSerializable.JsonCreator<T> creator) {
        Intrinsics.checkParameterIsNotNull(file,"file");
        Intrinsics.checkParameterIsNotNull(creator,"creator");



        // пытаемся прочитать данные из кеша.
        String json = "";
        // пытаемся прочитать кеш, если не получится, то возвращаем пустой список.
        try {
            if (file.exists()) {
                json = FilesKt.readText(file, Charsets.UTF_8);
            }
        }catch (Throwable e) {
            // ошибка не критична, сообщаем.
            reportThrowable(e);
        }

        // если не считали данные из кеша, то возвращаем пустой список.
        if (json.length() == 0) {
            return CollectionsKt.emptyList();
        }

        List finalPoints = null;
        try {
            JSONArray array = new JSONArray(json);
            // Items that the creator rejects with null are dropped and are not treated as
            // corruption, so the file is kept.
            finalPoints = JsonLists.instance.toObjectList(array,creator);
        } catch (Throwable e) {
            // удаляем файл кеша.
            deleteFile(file);
            reportThrowable(e);
            finalPoints = CollectionsKt.emptyList();
        }
        return finalPoints;
    }

    /**
     * The delete is recursive, so a directory at the cache path is removed too. Failures are
     * swallowed because the callers already fall back to an empty result.
     */
    private final void deleteFile( File file) {
        logInfo("remove cache file: " + file.getAbsolutePath());
        try {
            FileUtils.INSTANCE.deleteRecursively(file);
        } catch (Throwable e) {
            // ошибку игнорируем
        }

    }

    /**
     * Записать объект в файл в json представлении.
     * @param obj объект.
     * @param file файл
     * @param <T> тип класса.
     */
    public final <T extends JsonSerializable> void writeObject( File file,  T obj) {
        Intrinsics.checkParameterIsNotNull(file,"file");
        Intrinsics.checkParameterIsNotNull(obj,"obj");
        try {
            // Creates the file when it is absent; writeText then replaces its whole content.
            if (!file.exists()) {
                FileUtils.INSTANCE.ensureFileExists(file);
            }
            String str = obj.toJson()
                    .toString();
            Intrinsics.checkExpressionValueIsNotNull(str,"json.toString()");
            FilesKt.writeText(file, str, Charsets.UTF_8);
        } catch (Throwable e) {
            // Errors are only logged, so the caller gets no sign that the write failed.
            reportThrowable(e);
        }
    }

    /**
     * Записать список в файл.
     * @param <T> тип, наследник от {@link JsonSerializable}
     * @param list список
     * @param file файл
     */
    public final <T extends JsonSerializable> void writeList(File file,  List<? extends T> list) {
        Intrinsics.checkParameterIsNotNull(file,"file");
        Intrinsics.checkParameterIsNotNull(list,"list");
        try {
            if (!file.exists()) {
                FileUtils.INSTANCE.ensureFileExists(file);
            }
            // Serialisation runs inside the try block, so a toJson failure is logged the same way
            // as an I/O error.
            String str = JsonLists.instance
                    .toJsonObjectArray(list)
                    .toString();
            Intrinsics.checkExpressionValueIsNotNull(str,"json.toString()");
            FilesKt.writeText(file, str, Charsets.UTF_8);
        } catch (Throwable e) {
            reportThrowable(e);
        }
    }

    /**
     * Считать объект, если не удалось разобрать -
     * то удаляем файл и возвращаем null.
     * @param <T> тип декодируемого объекта.
     * @param file файл с json представлением.
     * @param creator создатель
     * @return считанное значение или null.
     */
    public final <T extends JsonSerializable> T readObject(File file,  app.json.JsonSerializable.JsonCreator<T> creator) {
        // Unlike readObjects, unparseable content yields null and deletes the file. A creator that
        // returns null also yields null but leaves the file in place.
        Intrinsics.checkParameterIsNotNull(file,"file");
        Intrinsics.checkParameterIsNotNull(creator,"creator");
        String json = "";
        // пытаемся прочитать кеш, если не получится, то возвращаем нулл.
        try {
            if (file.exists()) {
                json = FilesKt.readText(file, Charsets.UTF_8);
            }
        }catch (Throwable e) {
            // ошибка не критична, сообщаем.
            reportThrowable(e);
        }

        // если не считали данные из кеша, то возвращаем нулл.
        if (json.length() == 0) {
            return null;
        }

        T value = null;
        try {
            JSONObject object = new JSONObject(json);
            value = creator.create(object);
        } catch (Throwable e) {
            // удаляем файл кеша.
            deleteFile(file);
            reportThrowable(e);
        }
        return value;
    }

    /**
     * Single route for non-fatal errors. Through logException and debugError they reach
     * errorReport, which sends the exception to CrashLogger.report.
     */
    private final void reportThrowable(Throwable e) {
        logException(e);

    }

    /**
     * Конструктор.
     */
    private JsonFileCache() {
    }

    /**
     * Always false through LoggableDefaults, so logError called on this object writes nothing.
     */
    @Override
    public boolean getLOG_DEBUG() {
        return LoggableDefaults.isDebugEnabled(this);
    }

    @Override
    public String getTAG() {
        // Tag used for every message this cache logs through the Loggable defaults.
        return "json-file";
    }

    /**
     * Выводим в лог сообщение.
     * @param text текст.
     */
    public void logInfo(String text) {
        // Goes through info(), which writes to android.util.Log and also forwards the text to
        // CrashLogger.
        Intrinsics.checkParameterIsNotNull(text,"text");
        LoggableDefaults.logInfo(this,text);
    }

    /**
     * Отладочное сообщение.
     * @param tag тег
     * @param text текст
     */
    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag,"tag");
        Intrinsics.checkParameterIsNotNull(text,"text");

        LoggableDefaults.debug(this,tag, text );
    }

    /**
     * Отладочное сообщение с исключением
     * @param tag тег
     * @param text текст
     * @param e передаваемое исключение
     */
    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag,"tag");
        Intrinsics.checkParameterIsNotNull(text,"text");
        Intrinsics.checkParameterIsNotNull(e,"e");

        LoggableDefaults.debugError(this,tag, text, e );
    }

    /**
     * Выводим в лог исключение.
     * @param e исключение.
     */
    public void logException( Throwable e) {
        // The message becomes the exception text, or an empty string if there is none. A null
        // exception is replaced with a placeholder.
        LoggableDefaults.logException(this,e);
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag,"tag");
        Intrinsics.checkParameterIsNotNull(text,"text");
        LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag,"tag");
        Intrinsics.checkParameterIsNotNull(text,"text");
        Intrinsics.checkParameterIsNotNull(e,"e");
        LoggableDefaults.errorReport(this, tag, text, e);
    }

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag,"tag");
        Intrinsics.checkParameterIsNotNull(text,"text");
        LoggableDefaults.info(this, tag, text);
    }

}
