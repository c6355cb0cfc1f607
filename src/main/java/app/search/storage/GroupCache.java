/*
 * Persists the search result groups as a JSON list in one file, info/info_search_file.json, under
 * the app's files directory; each save overwrites it, and loadGroups parses it back using
 * FileGroup's parser.
 */
package app.search.storage;

import app.AppContext;
import app.json.JsonFileCache;
import app.files.model.FileGroup;

import java.io.File;
import java.util.List;

public final class GroupCache {
    public static final GroupCache INSTANCE = new GroupCache();

    private GroupCache() {
    }

    private final File getInfoFile() {
        return new File(AppContext.getContext().getFilesDir(), "info/info_search_file.json");
    }

    public final void saveGroups(List<FileGroup> list) {
        JsonFileCache.instance.writeList(getInfoFile(), list);
    }

    public final List<FileGroup> loadGroups() {
        return JsonFileCache.instance.readObjects(getInfoFile(), FileGroup.Companion.getParser());
    }
}
