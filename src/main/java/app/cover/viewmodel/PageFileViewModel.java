/*
 * Keeps the recent and favorite book lists as LiveData for the cover screens and fills them once
 * from InfoFileStore. loadPageInfos reads and sorts both stored lists on BackgroundThread, then
 * sets them on the main thread and marks the model initialized. After that, setRecent and
 * setFavorite each compute a new list on BackgroundThread, post it and write it back through the
 * matching save reference; before that, they only log an error. The open listener adds a book to
 * the recents, and the delete listener removes a deleted path from whichever lists hold it.
 * favoritePageInfos is derived from the favorites and exposes their file details.
 */
package app.cover.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.log.Loggable;
import app.thread.AppExecutors;
import app.thread.BackgroundThread;
import app.util.TaskState;
import app.book.format.FileDetail;
import app.reader.source.model.BookFileItem;
import app.reader.source.model.BookInfo;
import app.reader.source.model.ReadData;
import app.readevents.ReadReceiver;
import app.reader.store.InfoFileStore;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PageFileViewModel extends ViewModel implements Loggable {
    public static final Companion companion = new Companion(null);
    /** The shelf's Java callers name it Companion. */
    public static final Companion Companion = companion;
    /**
     * Built once when the class loads; both getInstance paths return this object.
     */
    private static final PageFileViewModel instance = new PageFileViewModel();
    /**
     * Running while loadPageInfos works, and Success once both lists are set. It is changed only
     * with setValue, so loadPageInfos must be called on the main thread.
     */
    private final MutableLiveData<TaskState> loadState = new MutableLiveData();
    /**
     * First set by loadPageInfos on the main thread and afterwards replaced only through postValue
     * from updateBookItem, with the newest item at index 0.
     */
    private final MutableLiveData<List<BookFileItem>> recentDetails = new MutableLiveData();
    private final MutableLiveData<List<BookFileItem>> favoriteDetails = new MutableLiveData();
    /**
     * Follows favoriteDetails through FavoritePageInfoMapper and holds one file detail per
     * favorite in the same order.
     */
    private final LiveData<List<FileDetail>> favoritePageInfos;
    private final ReadReceiver.BookOpenListener openListener;
    private final ReadReceiver.FileDeleteListener deleteListener;
    /**
     * Set true only on the main thread, after both lists hold values. Until then updateBookItem
     * drops every change, and from then on loadPageInfos returns at once.
     */
    private boolean initialized;
    /**
     * The newest list each change made, per LiveData. Read and written only on the background
     * thread, so a change finds the one before it even while that one's postValue is pending.
     */
    private final Map<MutableLiveData<List<BookFileItem>>, List<BookFileItem>> latestItems = new HashMap<>();

    public PageFileViewModel() {
        // the mapped recent list is checked but not kept
        Intrinsics.checkNotNullExpressionValue(Transformations.map(this.recentDetails, RecentPageInfoMapper.INSTANCE), "Transformations.map(_rec…al } ?: emptyList()\n    }");
        // Each new favorites list is mapped to its file details when the mapped LiveData is
        // observed.
        LiveData infoList = Transformations.map(this.favoriteDetails, FavoritePageInfoMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(infoList, "Transformations.map(_fav…al } ?: emptyList()\n    }");
        this.favoritePageInfos = infoList;
        this.openListener = new ReadReceiver.BookOpenListener() {

            @Override
            public void onBookOpened(String file, ReadData data) {
                Intrinsics.checkNotNullParameter(file, "file");
                Intrinsics.checkNotNullParameter(data, "data");
                logDebug("onBookOpened: " + file);
                // The title and cover values from the open event are passed on as they are, so a
                // null among them fails the null checks in setRecent. Before loading has finished,
                // the call only logs an error.
                PageFileViewModel.this.setRecent(file, true, data.getTitle(), data.getCoverUrl(), data.getCoverFile());
            }
        };
        this.deleteListener = new ReadReceiver.FileDeleteListener() {

            @Override
            public void onFileDeleted(String file) {
                List<BookFileItem> list;
                Object match;
                Intrinsics.checkNotNullParameter(file, "file");
                logDebug("onFileDeleted: " + file);
                // Reads the LiveData value as last delivered; an absent value counts as an empty
                // list.
                List value = PageFileViewModel.this.recentDetails.getValue();
                if (value == null) {
                    value = CollectionsKt.emptyList();
                }
                Intrinsics.checkNotNullExpressionValue(value, "_recentDetails.value ?: emptyList()");
                // A removal is requested only when an item's path equals the deleted file exactly.
                // An empty list skips the search entirely.
                if (!value.isEmpty()) {
                    Iterator it = value.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Object element = it.next();
                            if (!Intrinsics.areEqual(((BookFileItem) element).getDetail().getPath(), file)) {
                                continue;
                            } else {
                                match = element;
                                break;
                            }
                        } else {
                            match = null;
                            break;
                        }
                    }
                    if (match != null) {
                        logDebug("set recent false");
                        // Mask 28 is 4 + 8 + 16, so title, cover URL and cover file all default to
                        // empty strings. A removal uses only the path.
                        PageFileViewModel.setRecent$default(PageFileViewModel.this, file, false, null, null, null, 28, null);
                    }
                }
                List<BookFileItem> storedFavorites = PageFileViewModel.this.favoriteDetails.getValue();
                if (storedFavorites == null) {
                    list = CollectionsKt.emptyList();
                } else {
                    list = storedFavorites;
                }
                Intrinsics.checkNotNullExpressionValue(list, "_favoriteDetails.value ?: emptyList()");
                // Same check against the favorites, so a file present in both lists is removed
                // from each.
                if (!list.isEmpty()) {
                    Iterator it = list.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Object element = it.next();
                            if (!Intrinsics.areEqual(((BookFileItem) element).getDetail().getPath(), file)) {
                                continue;
                            } else {
                                match = element;
                                break;
                            }
                        } else {
                            match = null;
                            break;
                        }
                    }
                    if (match != null) {
                        logDebug("set favorite false");
                        PageFileViewModel.setFavorite$default(PageFileViewModel.this, file, false, null, null, null, 28, null);
                    }
                }
            }
        };
    }

    /**
     * Returns the same listener instance on every call.
     */
    public final ReadReceiver.BookOpenListener getOpenListener() {
        return this.openListener;
    }


    /**
     * Each logging override null-checks its arguments and hands them with this object to the
     * Loggable defaults.
     */
    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }


    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }


    @Override
    public void error(String tag, String text) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }


    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }


    @Override
    public void info(String tag, String text) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }


    @Override
    public void logDebug(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        Loggable.LoggableDefaults.logDebug(this, text);
    }


    public void logError(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        Loggable.LoggableDefaults.logError(this, text);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

    @Override
    public String getTAG() {
        return "page-file";
    }

    public final LiveData<List<BookFileItem>> getFavorites() {
        return this.favoriteDetails;
    }

    /**
     * Falls back to an empty list until loadPageInfos has set a value.
     */
    public final List<BookFileItem> getFavoriteList() {
        List<BookFileItem> value = this.favoriteDetails.getValue();
        return value != null ? value : CollectionsKt.emptyList();
    }

    public final LiveData<List<FileDetail>> getFavoritePageInfos() {
        return this.favoritePageInfos;
    }

    /**
     * The mapped LiveData follows favoriteDetails only while it has an active observer. Without
     * one, this returns the empty fallback or an older mapping.
     */
    public final List<FileDetail> getFavoritePageInfoList() {
        List<FileDetail> value = this.favoritePageInfos.getValue();
        return value != null ? value : CollectionsKt.emptyList();
    }

    /**
     * Collects each favorite's file path, in list order, from the mapped details.
     */
    public final List<String> getFavoriteFileNames() {
        List favorites = getFavoritePageInfoList();
        Collection names = new ArrayList(CollectionsKt.collectionSizeOrDefault(favorites, 10));
        Iterable infos = favorites;
        for (Object info : infos) {
            names.add(((FileDetail) info).getPath());
        }
        return (List) names;
    }

    public final ReadReceiver.FileDeleteListener getDeleteListener() {
        return this.deleteListener;
    }

    public final LiveData<TaskState> getLoadState() {
        return this.loadState;
    }

    public final LiveData<List<BookFileItem>> getRecentDetails() {
        return this.recentDetails;
    }

    /**
     * Falls back to an empty list until loadPageInfos has set a value.
     */
    public final List<BookFileItem> getRecentList() {
        List<BookFileItem> value = getRecentDetails().getValue();
        return value != null ? value : CollectionsKt.emptyList();
    }


    /**
     * Fills the optional arguments selected by the mask. Bit 4 is the title, bit 8 the cover URL
     * and bit 16 the cover file, each defaulting to an empty string. For example, mask 28 sets all
     * three; the trailing object is ignored.
     */
    public static void setFavorite$default(PageFileViewModel pageFileViewModel, String str, boolean z, String str2, String str3, String str4, int i, Object obj) {
        if ((i & 4) != 0) {
            str2 = "";
        }
        if ((i & 8) != 0) {
            str3 = "";
        }
        if ((i & 16) != 0) {
            str4 = "";
        }
        pageFileViewModel.setFavorite(str, z, str2, str3, str4);
    }

    /**
     * Adds or removes the favorite for this path, then persists the whole resulting list through
     * saveFavoriteToCache.
     */
    public final void setFavorite(String file, boolean add, String title, String coverUrl, String coverFile) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(coverUrl, "coverUrl");
        Intrinsics.checkNotNullParameter(coverFile, "coverFile");
        updateBookItem(file, add, title, coverUrl, coverFile, this.favoriteDetails, new FavoriteSaveRef(InfoFileStore.INSTANCE));
    }


    /**
     * Same mask rule as setFavorite$default: bits 4, 8 and 16 pick title, cover URL and cover file
     * to be empty strings.
     */
    public static void setRecent$default(PageFileViewModel pageFileViewModel, String str, boolean z, String str2, String str3, String str4, int i, Object obj) {
        if ((i & 4) != 0) {
            str2 = "";
        }
        if ((i & 8) != 0) {
            str3 = "";
        }
        if ((i & 16) != 0) {
            str4 = "";
        }
        pageFileViewModel.setRecent(str, z, str2, str3, str4);
    }

    /**
     * Adds or removes the recent entry for this path, then persists the whole resulting list
     * through saveRecentsToCache.
     */
    public final void setRecent(String file, boolean add, String title, String coverUrl, String coverFile) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(coverUrl, "coverUrl");
        Intrinsics.checkNotNullParameter(coverFile, "coverFile");
        updateBookItem(file, add, title, coverUrl, coverFile, this.recentDetails, new RecentSaveRef(InfoFileStore.INSTANCE));
    }

    /**
     * Rejects the change before loading or for an empty path; otherwise it runs on
     * BackgroundThread. There the file lookup, the list update, postValue and the save routine all
     * happen in sequence.
     */
    private final void updateBookItem(final String file, final boolean add, final String title, final String coverUrl, final String coverFile, final MutableLiveData<List<BookFileItem>> itemData, final Function1<? super List<BookInfo>, Unit> routine) {
        if (!this.initialized) {
            logError("set book item: nor init!");
            return;
        }
        // An empty path is dropped silently, without a log line.
        final boolean isNoFile = file.length() == 0;
        if (isNoFile) {
            return;
        }
        logDebug("set book item(" + add + "): " + file);
        BackgroundThread.INSTANCE.post(new Function0() {

            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            private final void execute() {
                Object match;
                BookFileItem bookFileItem;
                // Starts from this LiveData's last computed list in latestItems once any change
                // has run, else from its current value. A null value leaves nothing to change, so
                // the task ends without posting or saving.
                List<BookFileItem> list = latestItems.containsKey(itemData)
                        ? latestItems.get(itemData) : (List) itemData.getValue();
                if (list != null) {
                    Intrinsics.checkNotNullExpressionValue(list, "itemData.value ?: return@post");
                    Iterator it = list.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Object element = it.next();
                            if (!Intrinsics.areEqual(((BookFileItem) element).getDetail().getPath(), file)) {
                                continue;
                            } else {
                                match = element;
                                break;
                            }
                        } else {
                            match = null;
                            break;
                        }
                    }
                    // Removing a path that is not listed changes nothing and persists nothing.
                    BookFileItem matched = (BookFileItem) match;
                    if (!add && matched == null) {
                        PageFileViewModel.this.logDebug("no item to remove: " + file);
                        return;
                    }
                    List newItems;
                    // Without a match the list is copied whole. With one, every item with this
                    // path is dropped, so duplicates of the path are cleared as well.
                    if (matched == null) {
                        newItems = CollectionsKt.toMutableList((Collection) list);
                    } else {
                        // keep every item except the one for this file
                        Collection kept = new ArrayList();
                        for (BookFileItem item : list) {
                            if (!Intrinsics.areEqual(item.getDetail().getPath(), file)) {
                                kept.add(item);
                            }
                        }
                        newItems = CollectionsKt.toMutableList(kept);
                    }
                    if (add) {
                        // Adding needs the path to yield a FileDetail. If it does not, the task
                        // stops here and neither the list nor the store changes, even when an old
                        // item for the path was present.
                        FileDetail fromFile = FileDetail.Companion.fromFile(new File(file));
                        if (fromFile == null) {
                            return;
                        }
                        // The new item is stamped with the current time and, when the path was
                        // already listed, merged with the old item before going to the front. For
                        // example, [A, B, C] with B added again gives [B', A, C], and with B
                        // removed gives [A, C].
                        BookFileItem newItem = new BookFileItem(title, fromFile, System.currentTimeMillis(), coverUrl, coverFile);
                        if (matched != null) {
                            bookFileItem = newItem.merge(matched);
                        } else {
                            bookFileItem = newItem;
                        }
                        newItems.add(0, bookFileItem);
                    }
                    // postValue is used because this runs on the background thread. Observers see
                    // the new list only after the main thread handles it; the next change starts
                    // from latestItems.
                    latestItems.put(itemData, newItems);
                    itemData.postValue(newItems);
                    Function1 routine2 = routine;
                    // Each item becomes a stored BookInfo with its title, path, time and cover
                    // data, in list order, and the routine receives the full list on this same
                    // background thread.
                    Collection bookInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(newItems, 10));
                    Iterable items = newItems;
                    for (Object element : items) {
                        BookFileItem item = (BookFileItem) element;
                        bookInfos.add(new BookInfo(item.getTitle(), item.getDetail().getPath(), item.getTime(), item.getCoverUrl(), item.getCoverFile()));
                    }
                    routine2.invoke((List) bookInfos);
                }
            }
        });
    }

    /**
     * Loads both lists only once. A later call returns early if initialized is set or loadState
     * reports Running.
     */
    public final void loadPageInfos() {
        if (this.initialized) {
            logDebug("has init recents");
            return;
        }
        TaskState value = this.loadState.getValue();
        if (value != null && value.isRunning()) {
            logDebug("running");
            return;
        }
        logDebug("start load page infos");
        // Marked Running synchronously before posting, so a repeated call on the main thread sees
        // it and returns.
        this.loadState.setValue(TaskState.Running);
        BackgroundThread.INSTANCE.post(new Function0() {

            public Object invoke() {
                execute();
                return Unit.INSTANCE;
            }

            private final void execute() {
                // newest first
                List<BookInfo> localRecents = CollectionsKt.sortedWith(InfoFileStore.INSTANCE.loadRecents(), new Comparator<BookInfo>() {

                    @Override
                    public final int compare(BookInfo first, BookInfo second) {
                        // Comparing second to first sorts by addTime descending; for example,
                        // times 100, 300, 200 come out as 300, 200, 100.
                        return ComparisonsKt.compareValues(Long.valueOf(second.getAddTime()), Long.valueOf(first.getAddTime()));
                    }
                });
                final List recents = new ArrayList();
                for (BookInfo info : localRecents) {
                    // Entries whose file yields no FileDetail are dropped, so the loaded list can
                    // be shorter than what was stored.
                    FileDetail fromFile = FileDetail.Companion.fromFile(new File(info.getFile()));
                    if (fromFile != null) {
                        recents.add(new BookFileItem(info.getTitle(), fromFile, info.getAddTime(), info.getCoverUrl(), info.getCoverFile()));
                    }
                }
                // newest first
                List<BookInfo> localFavorites = CollectionsKt.sortedWith(InfoFileStore.INSTANCE.loadFavorites(), new Comparator<BookInfo>() {

                    @Override
                    public final int compare(BookInfo first, BookInfo second) {
                        // Same descending order by addTime as for the recents.
                        return ComparisonsKt.compareValues(Long.valueOf(second.getAddTime()), Long.valueOf(first.getAddTime()));
                    }
                });
                final List favorites = new ArrayList();
                for (BookInfo info : localFavorites) {
                    // Favorites whose file yields no FileDetail are likewise left out.
                    FileDetail fromFile = FileDetail.Companion.fromFile(new File(info.getFile()));
                    if (fromFile != null) {
                        favorites.add(new BookFileItem(info.getTitle(), fromFile, info.getAddTime(), info.getCoverUrl(), info.getCoverFile()));
                    }
                }
                PageFileViewModel.this.logDebug("load recent " + recents.size() + ", favorite: " + favorites.size());
                // Both lists are set on the main thread in this order: favorites, recents,
                // Success, then initialized. No change is accepted until both lists have values.
                AppExecutors.INSTANCE.postToMain(new Function0() {

                    public Object invoke() {
                        execute();
                        return Unit.INSTANCE;
                    }

                    private final void execute() {
                        PageFileViewModel.this.favoriteDetails.setValue(favorites);
                        PageFileViewModel.this.recentDetails.setValue(recents);
                        PageFileViewModel.this.loadState.setValue(TaskState.Success);
                        PageFileViewModel.this.initialized = true;
                    }
                });
            }
        });
    }



    /** The Kotlin screens call it as a static. */
    public static PageFileViewModel getInstance() {
        // Returns the instance built at class load, not one from a ViewModelProvider.
        return instance;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Same shared instance as the static getInstance.
         */
        public final PageFileViewModel getInstance() {
            return PageFileViewModel.instance;
        }
    }
}
