/*
 * Scans device storage for book files of the requested formats, groups them by the directory that
 * directly holds them, and exposes the groups and the task state through LiveData. startSearch
 * runs on a background executor. It loads cached groups, keeping only files that are still
 * readable and of a requested type, and then either publishes that cache as it is or uses it to
 * seed a full recursive scan of the primary external storage directory and each extra volume.
 * During the scan, each directory's group is merged into the result by directory path, with
 * partial snapshots posted no more than once per 500 ms. The final list is saved back to the cache
 * and published on the main thread, which is the only place initialized becomes true.
 */
package app.search.files;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.book.format.BookFormat;
import app.book.format.FileDetail;
import app.log.Loggable;
import app.files.model.FileGroup;
import app.search.storage.GroupCache;
import app.search.storage.StorageVolumes;
import app.thread.AppExecutors;
import app.util.FileUtils;
import app.util.TaskState;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class FileSearchViewModel extends ViewModel implements Loggable {
    /**
     * Running while a background scan is in progress; startSearch refuses to start a second scan
     * and deleteFile refuses edits while this holds Running. This class only ever sets Running or
     * Success.
     */
    private final MutableLiveData<TaskState> searchState = new MutableLiveData<>();
    /**
     * Written with postValue from the scan thread for partial results and with setValue on the
     * main thread for the final list.
     */
    private final MutableLiveData<List<FileGroup>> groups = new MutableLiveData<>();

    public final LiveData<TaskState> getSearchState() {
        return searchState;
    }

    /** Filter used when no file filter is set: accepts every file. */
    static final class AcceptAllFilter extends Lambda<Boolean> implements Function2<File, BookFormat, Boolean> {
        /**
         * Shared instance that searchExternalStorage falls back to when fileFilter is null.
         */
        public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

        AcceptAllFilter() {
            // The argument is the lambda arity, matching the two parameters of Function2.
            super(2);
        }

        public final boolean accept(File file, BookFormat format) {
            return true;
        }

        @Override
        public Boolean invoke(File file, BookFormat format) {
            return Boolean.valueOf(accept(file, format));
        }
    }

    public final LiveData<List<FileGroup>> getGroups() {
        return groups;
    }

    /**
     * Becomes true only when a search result is published on the main thread; until then
     * startSearch always runs and deleteFile does nothing.
     */
    private boolean initialized;
    /**
     * Consulted only for files whose format is already in the requested set; null means every such
     * file passes.
     */
    private Function2<? super File, ? super BookFormat, Boolean> fileFilter;

    public final List<FileGroup> getCurrentGroups() {
        List<FileGroup> value = groups.getValue();
        // Before any result is published, callers get an empty list instead of null.
        return value != null ? value : CollectionsKt.emptyList();
    }

    /**
     * With useCache true and force false, the first call publishes the filtered cache without
     * scanning; with force true, a full scan runs even after a completed search, seeded with the
     * cache.
     */
    public final void startSearch(final List<? extends BookFormat> list, final boolean force, final boolean useCache) {
        logInfo("start search...");
        if (initialized && !force) {
            logDebug("has search, return");
            return;
        }
        // A call made while a scan is running is dropped, not queued, so its formats and flags are
        // lost.
        if (searchState.getValue() != TaskState.Running) {
            this.searchState.setValue(TaskState.Running);
            AppExecutors.INSTANCE.execute(new Function0<Unit>() {
                public final void search() {
                    // A Set gives duplicate-free formats for the contains checks in both the cache
                    // filter and the scan.
                    final Set types = CollectionsKt.toSet(list);
                    logInfo("scan: " + types.size());
                    final List loadCachedGroups = loadCachedGroups(types);
                    // Cache-only path: publishes on the main thread because setValue and the
                    // initialized flag are touched there.
                    if (useCache && !force) {
                        AppExecutors.INSTANCE.postToMain(new Function0<Unit>() {
                            public final void publish() {
                                initialized = true;
                                groups.setValue(loadCachedGroups);
                                searchState.setValue(TaskState.Success);
                            }

                            @Override
                            public Unit invoke() {
                                publish();
                                return Unit.INSTANCE;
                            }
                        });
                        return;
                    }
                    // Shows cached groups early while the scan runs; if the cache yields nothing,
                    // the previous groups value stays until the first partial post.
                    if (!loadCachedGroups.isEmpty()) {
                        logInfo("load cache group: " + loadCachedGroups.size());
                        groups.postValue(loadCachedGroups);
                    }
                    // Cached groups whose directory is not found again during the scan stay in the
                    // final result, because the merge only adds or replaces by directory.
                    final List arrayList = new ArrayList();
                    arrayList.addAll(loadCachedGroups);
                    ArrayList arrayList2 = new ArrayList();
                    // The primary external storage directory is scanned first, then directories
                    // under /storage that listVolumes accepts without requiring write access.
                    arrayList2.add(StorageVolumes.INSTANCE.getExternalStorageDir());
                    arrayList2.addAll(StorageVolumes.INSTANCE.listVolumes(false));
                    Iterator it = arrayList2.iterator();
                    while (it.hasNext()) {
                        File file = (File) it.next();
                        logInfo("start scan storage dir: " + file.getAbsolutePath());
                        // A failure in one volume is logged and the loop continues with the next,
                        // keeping groups already merged.
                        try {
                            searchExternalStorage(file, types, arrayList);
                        } catch (Throwable th) {
                            logError("scan storage: " + file.getAbsolutePath(), th);
                        }
                    }
                    // A failed cache write is only logged; the scanned result is still published
                    // below.
                    try {
                        GroupCache.INSTANCE.saveGroups(arrayList);
                    } catch (Throwable th2) {
                        logError("save group cache fail", th2);
                    }
                    logInfo("result: " + arrayList.size());
                    AppExecutors.INSTANCE.postToMain(new Function0<Unit>() {
                        public final void publish() {
                            initialized = true;
                            groups.setValue(arrayList);
                            searchState.setValue(TaskState.Success);
                        }

                        @Override
                        public Unit invoke() {
                            publish();
                            return Unit.INSTANCE;
                        }
                    });
                }

                @Override
                public Unit invoke() {
                    search();
                    return Unit.INSTANCE;
                }
            });
            return;
        }
        logVerbose("search task is running");
    }

    public final void setFileFilter(Function2<? super File, ? super BookFormat, Boolean> filter) {
        this.fileFilter = filter;
    }

    /** Lets the Kotlin screens set the filter as a property. */
    public final Function2<? super File, ? super BookFormat, Boolean> getFileFilter() {
        return this.fileFilter;
    }

    /**
     * Reads the cache and drops each file that is no longer readable and visible or whose type is
     * not requested, then drops groups left empty. For example, a cached group of three files with
     * one deleted and one of an unrequested type comes back with one file. A read failure yields
     * an empty list.
     */
    private final List<FileGroup> loadCachedGroups(Set<? extends BookFormat> set) {
        List<FileGroup> list;
        try {
            list = GroupCache.INSTANCE.loadGroups();
        } catch (Throwable th) {
            logError("load group cache fail", th);
            list = CollectionsKt.emptyList();
        }
        // The initial capacity is taken from the cached list size when it is a collection.
        List arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (FileGroup fileGroup : list) {
            Iterable files = fileGroup.getFiles();
            Collection arrayList2 = new ArrayList();
            for (Object next : files) {
                FileDetail fileDetail = (FileDetail) next;
                if (FileUtils.INSTANCE.isReadableVisible(fileDetail.toFile()) && set.contains(fileDetail.getType())) {
                    arrayList2.add(next);
                }
            }
            arrayList.add(new FileGroup(fileGroup.getDir(), (List) arrayList2));
        }
        Collection arrayList3 = new ArrayList();
        for (Object next2 : arrayList) {
            if (!((FileGroup) next2).getFiles().isEmpty()) {
                arrayList3.add(next2);
            }
        }
        return (List) arrayList3;
    }

    private final void searchExternalStorage(File file, Set<? extends BookFormat> set, final List<FileGroup> list) {
        // The timestamp is held in a Ref so the callback can reset it, and it starts at the scan
        // start, so the first partial post comes only after more than 500 ms.
        final Ref.LongRef lastUpdate = new Ref.LongRef();
        lastUpdate.element = System.currentTimeMillis();
        // A missing or unreadable root returns without reporting anything.
        if (!file.exists() || !file.canRead()) {
            return;
        }
        logInfo("search external storage");
        // The filter is read once per volume, so a filter set mid-scan applies from the next
        // volume on.
        Function2 bookFileFilter = this.fileFilter;
        if (bookFileFilter == null) {
            bookFileFilter = AcceptAllFilter.INSTANCE;
        }
        scanDirectory(file, set, bookFileFilter, new Function1<FileGroup, Unit>() {
            public final void onGroupFound(FileGroup fileGroup) {
                logDebug("find group: " + fileGroup.getDir() + ' ' + fileGroup.getFiles().size());
                boolean found = false;
                int i = 0;
                // Linear search by directory string; when a match is found, i is left at its
                // index.
                for (FileGroup existing : list) {
                    if (Intrinsics.areEqual(fileGroup.getDir(), existing.getDir())) {
                        found = true;
                        break;
                    }
                    i++;
                }
                if (!found) {
                    list.add(fileGroup);
                } else if (Intrinsics.areEqual((FileGroup) list.get(i), fileGroup)) {
                    logDebug("skip same group: " + fileGroup.getDir());
                    return;
                } else {
                    logDebug("replace group: " + fileGroup.getDir());
                    list.remove(i);
                    list.add(i, fileGroup);
                }
                // Publish intermediate results at most every 500 ms
                long elapsed = System.currentTimeMillis() - lastUpdate.element;
                // Example: with groups found 100, 300 and 700 ms after the last post, only the one
                // at 700 ms posts, sending a copied snapshot of everything merged so far and
                // restarting the timer.
                if (elapsed > 500) {
                    logDebug("update result: " + elapsed);
                    groups.postValue(CollectionsKt.toList(list));
                    lastUpdate.element = System.currentTimeMillis();
                }
            }

            @Override
            public Unit invoke(FileGroup fileGroup) {
                onGroupFound(fileGroup);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Depth-first walk: subdirectories are scanned and reported before the current directory's own
     * group, which holds only its direct files. A file is kept only if it is readable and visible,
     * its format is in the set, the filter accepts it and FileDetail.fromFile returns non-null.
     */
    private final void scanDirectory(File dir, Set<? extends BookFormat> set,
            Function2<? super File, ? super BookFormat, Boolean> filter, Function1<? super FileGroup, Unit> onGroup) {
        ArrayList<FileDetail> list = new ArrayList<>();
        // A null listing, as listFiles returns for an unreadable directory or an I/O error, is
        // treated as having no entries.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    scanDirectory(file, set, filter, onGroup);
                } else if (FileUtils.INSTANCE.isReadableVisible(file)) {
                    BookFormat format = BookFormat.Companion.fromFile(file);
                    if (set.contains(format) && filter.invoke(file, format).booleanValue()) {
                        FileDetail fileDetail = FileDetail.Companion.fromFile(file);
                        if (fileDetail != null) {
                            list.add(fileDetail);
                        }
                    }
                }
            }
        }
        // Directories without matching files produce no group, so the callback never sees an empty
        // group.
        if (!list.isEmpty()) {
            String absolutePath = dir.getAbsolutePath();
            onGroup.invoke(new FileGroup(absolutePath, list));
        }
    }

    /**
     * Removes every entry whose path equals the argument from each group, keeping each group and
     * its position even when it is left with no files. The new list is published with setValue, so
     * this runs on the main thread.
     */
    public final void deleteFile(String str) {
        // Before the first result is published, or while a scan is running, the call only logs and
        // leaves the groups unchanged.
        if (!initialized) {
            logInfo("delete, not init");
        } else if (searchState.getValue() == TaskState.Running) {
            logInfo("search task is running");
        } else {
            Iterable<FileGroup> currentGroups = getCurrentGroups();
            Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(currentGroups, 10));
            for (FileGroup fileGroup : currentGroups) {
                Iterable files = fileGroup.getFiles();
                Collection arrayList2 = new ArrayList();
                for (Object next : files) {
                    if (!Intrinsics.areEqual(((FileDetail) next).getPath(), str)) {
                        arrayList2.add(next);
                    }
                }
                arrayList.add(new FileGroup(fileGroup.getDir(), (List) arrayList2));
            }
            groups.setValue((List) arrayList);
        }
    }

    public void logDebug(String str) {
        Loggable.LoggableDefaults.logDebug(this, str);
    }

    @Override
    public boolean getLOG_DEBUG() {
        // Whether debug logging is on is decided by the shared Loggable defaults, not by this
        // class.
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    @Override
    public String getTAG() {
        // Tag attached to every log line written through the Loggable defaults.
        return "search-files";
    }

    public void logInfo(String str) {
        Loggable.LoggableDefaults.logInfo(this, str);
    }

    public void logVerbose(String str) {
        Loggable.LoggableDefaults.logVerbose(this, str);
    }

    public void logError(String str, Throwable th) {
        // Exceptions are routed to errorThrowable, which receives both the message and the
        // throwable.
        Loggable.LoggableDefaults.errorThrowable(this, str, th);
    }

    @Override
    public void error(String str, String str2) {
        Loggable.LoggableDefaults.error(this, str, str2);
    }

    @Override
    public void debug(String str, String str2) {
        Loggable.LoggableDefaults.debug(this, str, str2);
    }

    @Override
    public void info(String str, String str2) {
        Loggable.LoggableDefaults.info(this, str, str2);
    }

    @Override
    public void debugError(String str, String str2, Throwable th) {
        Loggable.LoggableDefaults.debugError(this, str, str2, th);
    }

    @Override
    public void errorReport(String str, String str2, Throwable th) {
        Loggable.LoggableDefaults.errorReport(this, str, str2, th);
    }
}
