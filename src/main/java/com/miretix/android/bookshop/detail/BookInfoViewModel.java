/*
 * Holds two observable book lists, each paired with a TaskState: the catalogue, loaded once
 * through BookInfoLoader.loadAssetBooks, and the downloaded books found in BookFileStore. Loading
 * and file work run as tasks on BackgroundThread or AppExecutors. Each result comes back through
 * AppExecutors.postToMain, where the LiveData values are set. refreshDownloadBooks uses findBook
 * to fill in ids that have no stored info, so it finds more books once loadBooks has delivered.
 * One shared instance is built in the static initializer and handed out by Companion.getInstance.
 */
package com.miretix.android.bookshop.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.log.Loggable;
import app.thread.AppExecutors;
import app.thread.BackgroundThread;
import app.util.TaskState;

import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.store.BookFileStore;
import com.miretix.android.bookshop.store.BookInfoLoader;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BookInfoViewModel extends ViewModel implements Loggable {

    /**
     * The catalogue from loadBooks; it stays null until the first load delivers, and getBookList
     * and findBook treat that as an empty list.
     */
    private final MutableLiveData<List<BookInfo>> books;
    /**
     * Set on the main thread once a load has delivered; from then on loadBooks returns at once and
     * never calls its callback again.
     */
    private boolean initialized;
    /**
     * Set to null when a refresh starts, so observers can tell the list is being rebuilt;
     * deleteBook does nothing while it is null.
     */
    private final MutableLiveData<List<BookInfo>> downloadBooks;
    /**
     * Starts with no value, which loadBooks treats like a finished state and so starts a load;
     * Running while a load is in flight, Success once the list is set.
     */
    private final MutableLiveData<TaskState> loadState;
    private final MutableLiveData<TaskState> downloadState;

    public BookInfoViewModel() {
        this.books = new MutableLiveData<List<BookInfo>>();
        this.downloadBooks = new MutableLiveData<List<BookInfo>>();
        this.loadState = new MutableLiveData<TaskState>();
        this.downloadState = new MutableLiveData<TaskState>();
    }

    public final LiveData<List<BookInfo>> getBooks() {
        return this.books;
    }

    /**
     * Before loadBooks has delivered, an empty list is returned instead of null.
     */
    public final List<BookInfo> getBookList() {
        List<BookInfo> value = this.books.getValue();
        if (value == null) {
            value = CollectionsKt.emptyList();
        }
        return value;
    }

    /**
     * Scans the catalogue in order and returns the first entry whose id equals bookId; an empty
     * id, or no catalogue yet, gives null. The refresh task also calls it off the main thread,
     * where it reads the latest value set.
     */
    public final BookInfo findBook(String bookId) {
        List<BookInfo> list = getBookList();
        if (bookId.length() == 0 || list.isEmpty()) {
            return null;
        }
        for (BookInfo bookInfo : list) {
            if (Intrinsics.areEqual((Object) bookInfo.getBookId(), (Object) bookId)) {
                return bookInfo;
            }
        }
        return null;
    }

    public final LiveData<List<BookInfo>> getDownloadBooks() {
        return this.downloadBooks;
    }

    public final LiveData<TaskState> getDownloadState() {
        return this.downloadState;
    }

    public final LiveData<TaskState> getLoadState() {
        return this.loadState;
    }

    /**
     * Must be called on the main thread, because it sets LiveData values directly before handing
     * the scan to AppExecutors.
     */
    public final void refreshDownloadBooks() {
        this.downloadBooks.setValue((List<BookInfo>) null);
        this.downloadState.setValue(TaskState.Running);
        AppExecutors.INSTANCE.execute(new Function0() {

            public final void execute() {
                List<String> bookIds = BookFileStore.INSTANCE.listBookIds();
                ArrayList books = new ArrayList();
                // Stored info wins over the catalogue. Example: ids [a, b, c], where a has saved
                // info, b is only in the catalogue and c is in neither, give [a's stored info, b's
                // catalogue entry]; c is dropped.
                for (final String bookId : bookIds) {
                    BookInfo book = BookFileStore.INSTANCE.getBookInfo(bookId);
                    if (book == null) {
                        book = BookInfoViewModel.this.findBook(bookId);
                        if (book != null) {
                            books.add(book);
                        }
                    } else {
                        books.add(book);
                    }
                }
                // LiveData.setValue is allowed only on the main thread, so the finished list and
                // Success are set through postToMain.
                AppExecutors.INSTANCE.postToMain(new Function0() {

                    public final void execute() {
                        downloadBooks.setValue(books);
                        downloadState.setValue(TaskState.Success);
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

    /**
     * Works on the download list as it was at the time of the call; with no list yet nothing
     * happens and downloadState is left unchanged.
     */
    public final void deleteBook(final BookInfo book) {
        final List downloads = this.downloadBooks.getValue();
        if (downloads != null) {
            this.downloadState.setValue(TaskState.Running);
            AppExecutors.INSTANCE.execute(new Function0() {

                public final void execute() {
                    Iterable source;
                    source = downloads;
                    final List remaining = new ArrayList();
                    // Keeps every entry whose id differs from the book's, so duplicate entries
                    // with that id are all removed.
                    for (final Object item : source) {
                        final BookInfo it = (BookInfo) item;
                        if (!Intrinsics.areEqual((Object) it.getBookId(), (Object) book.getBookId())) {
                            remaining.add(item);
                        }
                    }
                    final File file = book.getBookFile();
                    // Any Throwable from deleting the file or from saveBook is printed and
                    // swallowed, and the shortened list is still published with Success.
                    try {
                        file.delete();
                        BookFileStore.INSTANCE.saveBook(book);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    AppExecutors.INSTANCE.postToMain(new Function0() {

                        public final void execute() {
                            downloadBooks.setValue(remaining);
                            downloadState.setValue(TaskState.Success);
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

    // default-argument bridge: bit 1 of the mask selects the no-op callback
    public static void loadBooks$default(BookInfoViewModel viewModel, Function1 callback, int mask, Object marker) {
        viewModel.loadBooks((mask & 1) != 0 ? NoOpBooksCallback.INSTANCE : callback);
    }

    /**
     * Runs at most one load. A call after a load has delivered, or while one is Running, only logs
     * and returns, and its callback is never invoked. Must be called on the main thread, since it
     * reads and sets loadState directly.
     */
    public final void loadBooks(final Function1<? super List<BookInfo>, Unit> callback) {
        if (this.initialized) {
            logMessage("is init, return");
        } else if (this.loadState.getValue() != null && this.loadState.getValue().isRunning()) {
            logInfo("loading, return");
        } else {
            this.loadState.setValue(TaskState.Running);
            BackgroundThread.INSTANCE.post(new Function0() {

                public final void execute() {
                    logMessage("start load");
                    final List bookList = BookInfoLoader.INSTANCE.loadAssetBooks();
                    AppExecutors.INSTANCE.postToMain(new Function0() {

                        // initialized is set only here, after the list is published, so a caller
                        // arriving earlier sees Running and returns. The callback runs last and
                        // finds the list already in books.
                        public final void execute() {
                            books.setValue(bookList);
                            loadState.setValue(TaskState.Success);
                            initialized = true;
                            callback.invoke((List<BookInfo>) bookList);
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
        return "book-info-load";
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

    private static final BookInfoViewModel instance;
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
        // the factory is built but not kept
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @Override
            public ViewModel create(Class modelClass) {
                if (Intrinsics.areEqual(modelClass, BookInfoViewModel.class)) {
                    return BookInfoViewModel.Companion.getInstance();
                }
                return null;
            }
        };
        // The single shared instance, created when the class is initialised; Companion.getInstance
        // and the factory both return it.
        instance = new BookInfoViewModel();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defConstructorMarker) {
            this();
        }

        public final BookInfoViewModel getInstance() {
            return instance;
        }
    }
}
