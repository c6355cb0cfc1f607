/*
 * Loading starts with loadBook on the main thread, runs in load on the background thread, and
 * returns to the main thread through postToMain. There bookData is set before loadState, so a
 * Success observer can already read the book. A single PdfiumCore is created on the first load and
 * reused for rendering and for closing the document in onCleared. render wraps the loaded document
 * in a new PageData, and reset recycles the previous cache first. failureCode is written only on
 * the main thread, just before Failure is published.
 */
package com.miretix.app.reader.pdf.model;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.AppContext;
import app.log.Loggable;
import app.reader.source.model.ReadData;
import app.thread.AppExecutors;
import app.thread.BackgroundThread;
import app.util.TaskState;

import com.github.barteksc.pdfviewer.CacheManager;
import com.github.barteksc.pdfviewer.RenderingHandler;
import com.github.barteksc.pdfviewer.b_2;
import com.miretix.app.reader.pdf.book.BookData;
import com.miretix.app.reader.pdf.entity.PageData;
import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.Section;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * The PDF reader's book: opens the document off the main thread, reports the load state and, on
 * failure, a code (getRetryCount) saying why, and builds the page data the PDF view shows.
 */
public final class BookDataModel extends ViewModel implements Loggable {
    private final MutableLiveData<TaskState> loadState = new MutableLiveData<>();
    private final MutableLiveData<BookData> bookData = new MutableLiveData<>();
    private final MutableLiveData<PageData> pageData = new MutableLiveData<>();
    private PdfiumCore core;
    private int failureCode;

    public final LiveData<TaskState> getLoadState() {
        return loadState;
    }

    /**
     * The failure code of the last load, set before Failure is published.
     */
    public final int getRetryCount() {
        return failureCode;
    }

    public final LiveData<BookData> getBookData() {
        return bookData;
    }

    public final LiveData<PageData> getPageData() {
        return pageData;
    }

    /**
     * Main thread only. Skipped while a load runs or when this book is already open (the activity
     * calls it again after every recreation). The document is opened on the background thread,
     * after the reading state the activity asked for just before, so that state is in place when
     * the book arrives.
     */
    public final void loadBook(final ReadData data, final String password) {
        // A load in flight keeps going; a second request is dropped, not queued, so a different
        // book requested meanwhile is not loaded by this call.
        TaskState state = loadState.getValue();
        if (state != null && state.isRunning()) {
            logInfo("load book running");
            return;
        }
        BookData loaded = bookData.getValue();
        // A matching location counts as the same book; any other location loads again.
        if (loaded != null && loaded.getLocation().equals(data.getLocation())) {
            logInfo("book has loaded");
            return;
        }
        // Set before posting, so a call made before the background task starts already sees
        // Running.
        loadState.setValue(TaskState.Running);
        BackgroundThread.INSTANCE.post(new Runnable() {
            @Override
            public void run() {
                load(data, password);
            }
        });
    }

    private void load(ReadData data, String password) {
        String location = data.getLocation();
        logInfo("load pdf: " + location);
        int code;
        try {
            // Created on the background thread on the first load; render and onCleared reuse it.
            if (core == null) {
                core = new PdfiumCore(AppContext.getContext());
            }
            // A non-empty file path is opened directly; otherwise the URI string is opened
            // read-only through the content resolver.
            ParcelFileDescriptor fd = data.getFile().length() != 0
                    ? ParcelFileDescriptor.open(new File(data.getFile()), ParcelFileDescriptor.MODE_READ_ONLY)
                    : AppContext.getContext().getContentResolver().openFileDescriptor(Uri.parse(data.getUriString()), "r");
            // Encrypted files throw PdfPasswordException here when the password is missing or
            // wrong; the catch below turns that into a code.
            PdfDocument document = core.newDocument(fd, password);
            final BookData book;
            // Metadata, page count and outline are read under the document's monitor, the same
            // lock that ThumbnailAdapter and onCleared take.
            synchronized (document) {
                String title = core.getDocumentMeta(document).getTitle();
                // A blank meta title (null or only whitespace) falls back to the requested title,
                // then to the file name. For example, a meta title of "  " with an empty requested
                // title gives the file name.
                if (title == null || title.trim().length() == 0) {
                    title = data.getTitle().length() != 0 ? data.getTitle() : data.getFileName();
                }
                book = new BookData(location, document, core.getPageCount(document), title,
                        toChapters(core.getTableOfContents(document)));
            }
            logInfo("pdf loaded: " + book.getPageCount() + " pages");
            // LiveData.setValue may only run on the main thread, so the result is posted there;
            // the book is set before Success.
            AppExecutors.INSTANCE.postToMain(() -> {
                bookData.setValue(book);
                loadState.setValue(TaskState.Success);
                return Unit.INSTANCE;
            });
            // Skips the failure posting below.
            return;
        } catch (PdfPasswordException e) {
            // 1: a password is needed and none was given; 3: the given password is wrong
            code = password == null ? 1 : 3;
        } catch (Throwable e) {
            // Catching Throwable covers native and I/O errors as well, so any failure ends the
            // Running state instead of leaving it set.
            logException(e);
            // 2: the file could not be opened as a PDF
            code = 2;
        }
        // Copied into a final local because the lambda below needs an effectively final value.
        final int failure = code;
        AppExecutors.INSTANCE.postToMain(() -> {
            failureCode = failure;
            loadState.setValue(TaskState.Failure);
            return Unit.INSTANCE;
        });
    }

    /**
     * Outline entries to chapters; an entry without a target page points at the first page.
     */
    private static List<Chapter> toChapters(List<PdfDocument.Bookmark> bookmarks) {
        // Recursive: each bookmark's children become the chapter's sub-chapters, so the returned
        // tree has the same depth as the outline.
        List<Chapter> chapters = new ArrayList<>(bookmarks.size());
        for (PdfDocument.Bookmark bookmark : bookmarks) {
            // For example, getPageIdx() = -1 gives page 0.
            int page = Math.max(0, bookmark.getPageIdx());
            // A null bookmark title becomes an empty string.
            String title = bookmark.getTitle() != null ? bookmark.getTitle() : "";
            chapters.add(new Chapter(title, PageInfo.Companion.ofIndex(page), new Section(page, 0, 0),
                    toChapters(bookmark.getChildren())));
        }
        return chapters;
    }

    /**
     * Builds the page data for the loaded book with the given options and posts it. Nothing
     * happens before the book is loaded: the book's arrival renders again. The view lays the pages
     * out for its own size, so the size is only logged.
     */
    public final void render(b_2 options, int viewWidth, int viewHeight) {
        BookData book = bookData.getValue();
        if (book == null) {
            return;
        }
        logInfo("render: " + viewWidth + " * " + viewHeight);
        // Each call creates a new RenderingHandler and CacheManager over the shared core and
        // document; only reset recycles the previous PageData's cache.
        pageData.setValue(new PageData(core, book.getDocument(), new RenderingHandler(core), new CacheManager(), options));
    }

    /**
     * Drops the page data and its cached page bitmaps before a render with other options.
     */
    public final void reset() {
        PageData data = pageData.getValue();
        if (data != null) {
            // Recycled before the value is cleared, while the cache is still reachable through the
            // current PageData.
            data.getCache().recycle();
        }
        pageData.setValue(null);
    }

    /**
     * Unlike reset, this clears the value without recycling the cache.
     */
    public final void clearPageData() {
        pageData.setValue(null);
    }

    @Override
    protected void onCleared() {
        // Only a loaded book has a document to close, and load creates core before any book
        // exists.
        BookData book = bookData.getValue();
        if (book != null) {
            // Holding the monitor makes a thumbnail render on another thread finish before the
            // native document is closed.
            synchronized (book.getDocument()) {
                core.closeDocument(book.getDocument());
            }
        }
    }

    @Override
    public String getTAG() {
        return "pdf-book";
    }
}
