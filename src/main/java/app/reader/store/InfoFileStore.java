/*
 * A singleton that loads and saves two lists of BookInfo through JsonFileCache.instance, each in
 * its own file under filesDir/info. Loads parse entries with BookInfo's JSON parser, and saves
 * hand the whole list to writeList.
 */
package app.reader.store;

import app.AppContext;
import app.json.JsonFileCache;
import app.reader.source.model.BookInfo;

import java.io.File;
import java.util.List;

/**
 * Keeps the recents and favourites as JSON files beside the scan cache (see GroupCache). Each save
 * overwrites the whole list; a missing or broken file loads as an empty list.
 */
public final class InfoFileStore {
    public static final InfoFileStore INSTANCE = new InfoFileStore();

    private InfoFileStore() {
    }

    private File getRecentsFile() {
        // The path is rebuilt from AppContext on each call, so the context must be bound before
        // the first load or save.
        return new File(AppContext.getContext().getFilesDir(), "info/info_recents.json");
    }

    private File getFavoritesFile() {
        return new File(AppContext.getContext().getFilesDir(), "info/info_favorites.json");
    }

    public final List<BookInfo> loadRecents() {
        return JsonFileCache.instance.readObjects(getRecentsFile(), BookInfo.Companion.getJsonParser());
    }

    public final List<BookInfo> loadFavorites() {
        return JsonFileCache.instance.readObjects(getFavoritesFile(), BookInfo.Companion.getJsonParser());
    }

    public final void saveRecentsToCache(List<BookInfo> list) {
        // Recents and favourites never share a file, so saving one list leaves the other
        // untouched.
        JsonFileCache.instance.writeList(getRecentsFile(), list);
    }

    public final void saveFavoriteToCache(List<BookInfo> list) {
        JsonFileCache.instance.writeList(getFavoritesFile(), list);
    }
}
