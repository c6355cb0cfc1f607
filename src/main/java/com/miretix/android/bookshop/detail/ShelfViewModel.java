/*
 * Keeps the bookshelf: local-file and store books, newest first, loaded once from BookListStore
 * and then changed as books are opened or removed, or their files are deleted. loadShelf reads the
 * stored entries on BackgroundThread, drops local entries whose file is gone, sorts the rest and
 * publishes them on the main thread, then sets initialized. Only after that do setLocalBook and
 * setStoreBook accept changes. Each change runs on BackgroundThread, builds on changedItems or the
 * published list, posts the new list and saves it to BookListStore. Listeners registered with the
 * shared ReadReceiver in the constructor turn read events into these calls.
 */
package com.miretix.android.bookshop.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.log.Loggable;
import app.thread.AppExecutors;
import app.thread.BackgroundThread;
import app.util.FileUtils;
import app.util.TaskState;
import app.readevents.ReadReceiver;
import app.reader.source.model.ReadData;

import com.miretix.android.bookshop.base.BookshelfItem;
import com.miretix.android.bookshop.store.BookListStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ShelfViewModel extends ViewModel implements Loggable {

    /**
     * The published shelf, newest first; it stays null until loadShelf delivers.
     */
    private final MutableLiveData<List<BookshelfItem>> shelfItems;
    /**
     * The list the last change made, which its posted value may not have reached yet. Read and
     * written only on the background thread, so each change builds on the one before.
     */
    private List<BookshelfItem> changedItems;
    /**
     * Set on the main thread when loadShelf delivers. Until then setLocalBook and setStoreBook log
     * an error and drop the change; after it, loadShelf returns early.
     */
    private boolean initialized;
    private final MutableLiveData<TaskState> shelfState;

    public ShelfViewModel() {
        this.shelfItems = new MutableLiveData<List<BookshelfItem>>();
        this.shelfState = new MutableLiveData<TaskState>();

        // Book type 0 is recorded as a local book under bookInfo.getFile(), and type 1 as a store
        // book under the file argument; any other type changes nothing. has is true, so the book
        // goes back in at the front with the current time.
        final ReadReceiver.BookOpenListener bookOpenListener = new ReadReceiver.BookOpenListener() {
            @Override
            public void onBookOpened(String file, ReadData bookInfo) {
                logMessage("onBookOpened: " + file);
                if (bookInfo.getBookType() == 0) {
                    setLocalBook(bookInfo.getFile(), bookInfo.getTitle(), true);
                }
                if (bookInfo.getBookType() == 1) {
                    setStoreBook(bookInfo.getBookId(), file, bookInfo.getTitle(), true);
                }
            }
        };

        ReadReceiver.FileDeleteListener fileDeleteListener = new ReadReceiver.FileDeleteListener() {
            @Override
            public void onFileDeleted(String file) {
                logMessage("on file deleted: " + file);
                // Reads the published list rather than changedItems, so a change still queued on
                // the background thread is not seen here; before the first load the value is null
                // and the event is ignored.
                List<BookshelfItem> value = shelfItems.getValue();
                if (value == null) {
                    return;
                }
                List<BookshelfItem> items = value;
                Iterator iterator = items.iterator();

                BookshelfItem itemMatchedFile;
                // Finds the first item whose file equals the deleted path. removeItem then removes
                // every item matching it by file, or by book id for store items.
                do {
                    if (!iterator.hasNext()) {
                        itemMatchedFile = null;
                        break;
                    }

                    BookshelfItem it = (BookshelfItem) iterator.next();
                    if (Intrinsics.areEqual((Object) it.getFile(), (Object) file)) {
                        itemMatchedFile = it;
                        break;
                    }
                } while (true);

                if (itemMatchedFile != null) {
                    removeItem(itemMatchedFile);
                }
                return;
            }
        };
        // The shared receiver calls these once they are added: an opened book moves to the front,
        // a deleted file leaves the shelf.
        ReadReceiver.companion.getInstance().addBookListener(bookOpenListener);
        ReadReceiver.companion.getInstance().addFileListener(fileDeleteListener);
    }

    public final LiveData<List<BookshelfItem>> getShelfItems() {
        return this.shelfItems;
    }

    /**
     * Before loadShelf has delivered, an empty list is returned instead of null.
     */
    public final List<BookshelfItem> getShelfList() {
        List<BookshelfItem> value = this.shelfItems.getValue();
        if (value == null) {
            value = CollectionsKt.emptyList();
        }
        return value;
    }

    public final LiveData<TaskState> getShelfState() {
        return this.shelfState;
    }

    // default-argument bridge: bit 1 of the mask selects the no-op callback
    public static void loadShelf$default(ShelfViewModel viewModel, Function1 callback, int mask, Object marker) {
        viewModel.loadShelf((mask & 1) != 0 ? NoOpShelfCallback.INSTANCE : callback);
    }

    /**
     * Loads at most once. A call after delivery, or while Running, only logs and returns, and its
     * callback is never invoked. Must run on the main thread, since it reads and sets shelfState
     * directly.
     */
    public final void loadShelf(final Function1<? super List<? extends BookshelfItem>, Unit> callback) {
        if (this.initialized) {
            logMessage("has init, return");
        } else if (this.shelfState.getValue() != null && this.shelfState.getValue().isRunning()) {
            logMessage("running, return");
        } else {
            this.shelfState.setValue(TaskState.Running);
            BackgroundThread.INSTANCE.post(new Function0() {

                public final void execute() {
                    File bookFile;
                    logMessage("start load shelf item");
                    Iterable storedItems;
                    storedItems = BookListStore.INSTANCE.loadStoredBooks();
                    // local entries whose file is gone are left out
                    Collection existingItems = new ArrayList();
                    // Example: stored [Local /a present, Local /b missing, Store x] keeps /a and
                    // x. The dropped entry stays in BookListStore until the next setLocalBook or
                    // setStoreBook saves the list built from memory.
                    for (Object stored : storedItems) {
                        BookshelfItem item = (BookshelfItem) stored;
                        boolean keep;
                        if (item instanceof BookshelfItem.LocalItem) {
                            bookFile = new File(item.getFile());
                            keep = bookFile.exists();
                        } else {
                            keep = true;
                        }
                        if (keep) {
                            existingItems.add(stored);
                        }
                    }
                    final List finalList = CollectionsKt.sortedWith(existingItems, new ShelfItemComparator());
                    logInfo("shelf: " + finalList.size());
                    AppExecutors.INSTANCE.postToMain(new Function0() {

                        public final void execute() {
                            shelfItems.setValue(finalList);
                            shelfState.setValue(TaskState.Success);
                            // initialized changes only after the list is set, so any set call made
                            // before this point is rejected.
                            initialized = true;
                            callback.invoke((List<BookshelfItem>) finalList);
                        }

                        @Override
                        public Object invoke() {
                            execute();
                            return Unit.INSTANCE;
                        }
                    });
                }

                @Override
                public Object invoke() {
                    execute();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * With has true, the file goes to the front as a new LocalItem with the title and the current
     * time; with has false, it is removed. Either way every item matching the file is taken out
     * first, so a file never appears twice. Before loadShelf has delivered, the call is only
     * logged as an error.
     */
    public final void setLocalBook(String file, String title, boolean has) {
        if (!initialized) {
            logError("not init; local " + file);
        } else {
            logMessage("set local: " + file + " " + has);
            BackgroundThread.INSTANCE.post(new Function0() {

                public final void execute() {
                    // changedItems comes first because a posted value may not have reached
                    // shelfItems yet; once set, it stays the base for every later change.
                    List value = changedItems != null ? changedItems : shelfItems.getValue();
                    if (value == null) {
                        return;
                    }
                    List items = value;
                    // Removing a file that is not on the shelf stops here, so nothing is posted or
                    // saved.
                    if (!has) {
                        Object itemMatchedFile = null;
                        Iterator iterator = items.iterator();

                        while (iterator.hasNext()) {
                            Object element = iterator.next();
                            final BookshelfItem book = (BookshelfItem) element;
                            if (book.matchesFile(file)) {
                                itemMatchedFile = element;
                                break;
                            }
                        }

                        if ((BookshelfItem) itemMatchedFile == null) {
                            logMessage("has not local: " + file);
                            return;
                        }
                    }

                    Iterable source = items;
                    final List filteredList = new ArrayList();
                    for (Object it : source) {
                        if (!((BookshelfItem) it).matchesFile(file)) {
                            filteredList.add(it);
                        }
                    }

                    // Example: [Local /x, Local /y] with file /y and has true becomes [Local /y
                    // stamped now, Local /x]; with has false it becomes [Local /x].
                    List newList = CollectionsKt.toMutableList(filteredList);
                    if (has) {
                        newList.add(0, new BookshelfItem.LocalItem(title, System.currentTimeMillis
                                (), file));
                    }
                    changedItems = newList;
                    // postValue, because this runs off the main thread; the store is then written
                    // with the same list.
                    shelfItems.postValue(newList);
                    BookListStore.INSTANCE.saveStoredBooks(newList);
                }

                @Override
                public Object invoke() {
                    execute();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Same steps as setLocalBook, keyed by book id: every item matching bookId is removed, and
     * when has is true a StoreItem with the title, current time, file and bookId goes to the
     * front.
     */
    public final void setStoreBook(String bookId, final String file, final
    String title, boolean has) {
        if (!initialized) {
            logError("not init; store " + bookId);
        } else {
            logMessage("set store: " + bookId + " " + has);
            BackgroundThread.INSTANCE.post(new Function0() {

                public final void execute() {
                    List value = changedItems != null ? changedItems : shelfItems.getValue();
                    if (value == null) {
                        return;
                    }
                    List items = value;
                    if (!has) {
                        Object matchesId = null;
                        Iterator iterator = items.iterator();

                        while (iterator.hasNext()) {
                            Object element = iterator.next();
                            final BookshelfItem it = (BookshelfItem) element;
                            if (it.matchesBookId(bookId)) {
                                matchesId = element;
                                break;
                            }
                        }

                        if ((BookshelfItem) matchesId == null) {
                            logMessage("has not store: " + bookId);
                            return;
                        }
                    }

                    Iterable source = items;
                    final List filteredList = new ArrayList();
                    for (Object item : source) {
                        if (!((BookshelfItem) item).matchesBookId(bookId)) {
                            filteredList.add(item);
                        }
                    }

                    List newList = CollectionsKt.toMutableList(filteredList);
                    if (has) {
                        newList.add(0, new BookshelfItem.StoreItem(title, System.currentTimeMillis(),
                                file, bookId));
                    }

                    changedItems = newList;
                    shelfItems.postValue(newList);
                    BookListStore.INSTANCE.saveStoredBooks(newList);
                }

                @Override
                public Object invoke() {
                    execute();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Turns a removal into a has=false change, by file for local items and by book id for store
     * items; the empty title and file are not used on that path. Items of any other type are
     * ignored.
     */
    public final void removeItem(BookshelfItem item) {
        if (item instanceof BookshelfItem.LocalItem) {
            setLocalBook(item.getFile(), "", false);
        }
        if (item instanceof BookshelfItem.StoreItem) {
            setStoreBook(((BookshelfItem.StoreItem) item).getBookId(), "", "", false);
        }
    }

    @Override
    protected void onCleared() {
    }

    /**
     * getLOG_DEBUG and the logging methods below forward to LoggableDefaults, passing this
     * instance.
     */
    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    @Override
    public String getTAG() {
        return "load-shelf-item";
    }

    @Override
    public void info(String tag, String text) {
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Override
    public void debug(String tag, String text) {
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void error(String tag, String text) {
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void debugError(String tag, String text, Throwable e) {
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    public void logMessage(String text) {
        Loggable.LoggableDefaults.logMessage(this, text);
    }

    public void logInfo(String text) {
        Loggable.LoggableDefaults.logInfo(this, text);
    }

    public void logError(String text) {
        Loggable.LoggableDefaults.logError(this, text);
    }

    private static final ShelfViewModel instance;
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
        // the factory is kept, so every screen that asks through it gets the one shared shelf
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @Override
            public ViewModel create(Class modelClass) {
                if (Intrinsics.areEqual(modelClass, ShelfViewModel.class)) {
                    return ShelfViewModel.Companion.getInstance();
                }
                return null;
            }
        };
        // The single shared instance. Its constructor registers the ReadReceiver listeners as soon
        // as the class is initialised.
        instance = new ShelfViewModel();
        sharedFactory = factory;
    }

    private static final ViewModelProvider.Factory sharedFactory;

    /** Gives the shared instance for ShelfViewModel and null for other classes. */
    public static ViewModelProvider.Factory getSharedFactory() {
        return sharedFactory;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defConstructorMarker) {
            this();
        }

        /**
         * Returns the instance built in the static initializer, which the factory also returns.
         */
        public final ShelfViewModel getInstance() {
            return instance;
        }

    }
}
