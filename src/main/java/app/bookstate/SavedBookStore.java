/*
 * Persists and restores the most recently opened book through AppSettings, using three values: an
 * open flag, the book's data as JSON, and its file path. saveBook writes all three and
 * clearSavedBook resets them. loadSavedBook reads them back only when hasSavedBook allows it,
 * preferring the JSON and falling back to the path.
 */
package app.bookstate;

import app.reader.source.model.ReadData;
import app.reader.store.AppSettings;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SavedBookStore {
    public static final SavedBookStore INSTANCE = new SavedBookStore();

    private SavedBookStore() {
    }

    /**
     * Returns null unless hasSavedBook is true. An empty or unparseable JSON string falls back to
     * a record built from the saved path alone, and the result is null if that path is empty too.
     */
    public final ReadData loadSavedBook() {
        if (!this.hasSavedBook()) {
            return null;
        }
        String json = AppSettings.INSTANCE.getRecentOpenReadDataJson();
        ReadData saved;
        boolean empty = json.length() == 0;
        if (empty) {
            saved = null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                saved = (ReadData)ReadData.Companion.getJsonParser().create(jsonObject);
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
                saved = null;
            }
        }
        if (saved == null) {
            // fall back to the last opened file path only
            String path = AppSettings.INSTANCE.getRecentFilePath();
            boolean hasPath = path.length() > 0;
            if (hasPath) {
                return new ReadData(1, path, null, 0, null, null, null, null, 252, null);
            }
            return null;
        }
        // The parsed record is returned as a copy whose first value is set to 1, the same first
        // value the path-only fallback uses.
        return ReadData.copy$default(saved, 1, null, null, 0, null, null, null, null, 254, null);
    }

    public final void saveBook(ReadData data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        AppSettings.INSTANCE.setRecentFileOpen(true);
        AppSettings appSettings = AppSettings.INSTANCE;
        String json = data.toJson().toString();
        Intrinsics.checkExpressionValueIsNotNull(json, "data.toJsonObject().toString()");
        appSettings.setRecentOpenReadDataJson(json);
        AppSettings.INSTANCE.setRecentFilePath(data.getFile());
    }

    /**
     * Both the open flag and the restart setting must be true, while clearSavedBook resets only
     * the flag.
     */
    public final boolean hasSavedBook() {
        boolean recentFileOpen = AppSettings.INSTANCE.getRecentFileOpen();
        if (recentFileOpen) {
            return AppSettings.INSTANCE.getRecentFileRestartEnable();
        }
        return false;
    }

    public final void clearSavedBook() {
        AppSettings.INSTANCE.setRecentFileOpen(false);
        AppSettings.INSTANCE.setRecentFilePath("");
        AppSettings.INSTANCE.setRecentOpenReadDataJson("");
    }
}
