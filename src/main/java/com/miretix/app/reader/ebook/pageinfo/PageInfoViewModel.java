/*
 * Holds a book's paginated reading state and builds it off the main thread. loadPageData marks
 * loadState Running, then a background task gets the page boundaries. These come either from the
 * ReadDataStore cache, keyed by size, font size and font id, or from PageInfoLoader, after which
 * they are saved. The task then builds a cursor manager, page cache and TOC-based chapter tree,
 * and posts a ReadingContext with Success back to the main thread. cancelFlag, set in onCleared,
 * is checked during and after page computation. getPageInfo and getPageText read the latest
 * published context and return null or an empty string before one exists.
 */
package com.miretix.app.reader.ebook.pageinfo;

import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.log.Loggable;
import app.thread.AppExecutors;
import app.util.TaskState;
import app.font.ReaderFont;

import com.miretix.app.reader.ebook.cover.PageInfoLoader;
import com.miretix.app.reader.ebook.cover.PageRenderUtils;
import com.miretix.app.reader.ebook.data.BookData;
import com.miretix.app.reader.ebook.data.PageCache;
import com.miretix.app.reader.ebook.data.ReadingContext;
import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.Section;
import com.miretix.app.reader.read.utils.ReadDataStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.CursorManager;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;

public final class PageInfoViewModel extends ViewModel implements Loggable {

    /**
     * Stays null until a load commits, and again after resetPageData.
     */
    private final MutableLiveData<ReadingContext> pageData = new MutableLiveData<>();
    private final MutableLiveData<TaskState> loadState = new MutableLiveData<>();

    // Set once the view model is cleared so background loading stops early.
    private final AtomicBoolean cancelFlag = new AtomicBoolean(false);

    public final LiveData<ReadingContext> getPageData() {
        return pageData;
    }

    public final LiveData<TaskState> getLoadState() {
        return loadState;
    }

    /**
     * Uses setValue, so it must run on the main thread. Clearing loadState lets a new load start,
     * but a load already running is not stopped and will still publish its context afterwards.
     */
    public final void resetPageData() {
        pageData.setValue((ReadingContext) null);
        loadState.setValue((TaskState) null);
    }

    public final PageInfo getPageInfo(int pageIndex) {
        ReadingContext data = pageData.getValue();
        if (data == null) {
            return null;
        }
        List<PageInfo> infos = data.getPageInfos();
        // Out-of-range indexes, such as -1 or infos.size(), give null rather than throwing.
        if (pageIndex < 0 || pageIndex >= infos.size()) {
            return null;
        }
        return infos.get(pageIndex);
    }

    /**
     * page is dereferenced without a check, so it must be non-null once a context exists. The text
     * between its start and end positions comes from the shared cursor manager, with maxLength
     * passed through to PageRenderUtils.
     */
    public final String getPageText(PageInfo page, int maxLength) {
        ReadingContext data = pageData.getValue();
        if (data == null) {
            return "";
        }
        CursorManager cursorManager = data.getCursorManager();
        return PageRenderUtils.instance.extractText(cursorManager, page.getStartPos(), page.getEndPos(), maxLength);
    }

    public final void loadPageData(final BookData bookData, final int width, final int height, final ZLTextStyle textStyle) {
        Intrinsics.checkParameterIsNotNull(bookData, "bookData");
        Intrinsics.checkParameterIsNotNull(textStyle, "textStyle");

        TaskState state = loadState.getValue();
        // Only one load runs at a time. A call made while Running is dropped even if its size or
        // style differs, so the published pages reflect the first call's arguments.
        if (state != null && state.isRunning()) {
            logDebug("loading page info now!!");
            return;
        }

        loadState.setValue(TaskState.Running);
        AppExecutors.INSTANCE.post(new kotlin.jvm.functions.Function0<Unit>() {
            @Override
            public Unit invoke() {
                load();
                return Unit.INSTANCE;
            }

            public final void load() {
                logDebug("start load page infos");
                final List<PageInfo> infos = loadPageInfos(bookData, width, height, textStyle);
                // A cleared view model returns here without posting anything, so loadState stays
                // Running.
                if (cancelFlag.get()) {
                    return;
                }
                final ZLTextModel textModel = bookData.getTextModel();
                // A fresh CursorManager over the text model is shared by the PageCache and by
                // later text extraction through the context.
                final CursorManager cursorManager = new CursorManager(textModel, null);
                PageCache pageCache = new PageCache(cursorManager);

                List<TOCTree> tocTree = bookData.getBookModel().TOCTree.subtrees();
                Intrinsics.checkExpressionValueIsNotNull(tocTree, "bookData.bookModel.TOCTree.subtrees()");
                // Yields the chapter tree and a sparse array from section index to TOC title, both
                // built from the page list just loaded.
                final Pair<List<Chapter>, SparseArray<String>> mapping = buildTocMapping(tocTree, infos, bookData.getSections());
                final List<Chapter> chapters = mapping.getFirst();
                final SparseArray<String> titles = mapping.getSecond();

                final ReadingContext context = new ReadingContext(
                        bookData,
                        cursorManager,
                        pageCache,
                        textStyle,
                        infos,
                        chapters,
                        titles,
                        0, 0
                );
                logDebug("page date created");

                // The commit is posted to the main thread because setValue on LiveData requires
                // it.
                AppExecutors.INSTANCE.postToMain(
                        new kotlin.jvm.functions.Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                commit();

                                return Unit.INSTANCE;
                            }

                            public final void commit() {
                                pageData.setValue(context);
                                loadState.setValue(TaskState.Success);
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onCleared() {
        // Only raises the flag; the background task and PageInfoLoader poll it to stop early.
        cancelFlag.set(true);
    }

    private final List<PageInfo> loadPageInfos(BookData bookData, int width, int height, ZLTextStyle textStyle) {
        final ZLTextModel textModel = bookData.getTextModel();
        int fontSize = textStyle.getFontSize();
        final ReaderFont font = textStyle.getFontType();
        logDebug("start load infos: " + width + " * " + height + " * " + fontSize + " * " + font + "  -> " + bookData.getFilePath());

        long startTime = System.currentTimeMillis();

        List<PageInfo> infos;
        try {
            // The cache key is the book's read data plus width, height, font size and font id. A
            // read error is logged and treated as a cache miss.
            infos = ReadDataStore.INSTANCE.loadPages(bookData.getReadData(), width, height, fontSize, font.getId());
        } catch (Throwable e) {
            logError("load cache fail", e);
            infos = CollectionsKt.emptyList();
        }

        boolean saveCache = false;
        // An empty list counts as a miss. For example, changing the font size from 16 to 18
        // changes the key, finds nothing and triggers a full recomputation that is then saved.
        if (infos.isEmpty()) {
            saveCache = true;

            logDebug("no cache, start caculate");
            infos = PageInfoLoader.instance.loadPageInfos(
                    textModel, bookData.getSections(), width, height, textStyle,
                    new kotlin.jvm.functions.Function0<Boolean>() {
                        @Override
                        public Boolean invoke() {
                            return Boolean.valueOf(isCancelled());
                        }

                        public final boolean isCancelled() {
                            return cancelFlag.get();
                        }
                    }
            );
        } else {
            logDebug("use cache");
        }

        // Checked after computation, so a cancelled run returns an empty list and nothing is
        // written to the cache.
        if (cancelFlag.get()) {
            logDebug("cancel load page infos");
            return CollectionsKt.emptyList();
        } else {
            if (saveCache) {
                try {
                    ReadDataStore.INSTANCE.savePages(
                            bookData.getReadData(), width, height, fontSize, font.getId(), infos
                    );
                    logDebug("save cache!");
                } catch (Throwable e) {
                    // A failed save is only logged; the computed pages are still returned.
                    logError("save cache fail", e);
                }
            }
        }

        long endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        this.logDebug("page: " + infos.size() + " time: " + costTime);
        return infos;
    }

    /**
     * Returns an empty chapter list and empty titles when there are no TOC entries, sections or
     * pages. This guard also ensures TocEntryMapper's first-element fallbacks always have an
     * element to take. Otherwise each top-level entry is mapped recursively, and titles is filled
     * as a side effect.
     */
    private final Pair<List<Chapter>, SparseArray<String>> buildTocMapping(final List<? extends TOCTree> trees, final List<PageInfo> pageInfos, final List<Section> sections) {
        final SparseArray<String> titles = new SparseArray<>();
        if (trees.isEmpty() || sections.isEmpty() || pageInfos.isEmpty()) {
            return new Pair<List<Chapter>, SparseArray<String>>(CollectionsKt.emptyList(), titles);
        }

        final TocEntryMapper mapIt = new TocEntryMapper(sections, pageInfos, titles);

        List<Chapter> childs = new ArrayList<>((int) CollectionsKt.collectionSizeOrDefault(trees, 10));
        for (TOCTree treex : trees) {
            childs.add(mapIt.invoke(treex));
        }
        return new Pair<List<Chapter>, SparseArray<String>>(childs, titles);
    }

    public void logDebug(String s) {
        Loggable.LoggableDefaults.logDebug(this, s);
    }

    @Override
    public String getTAG() {
        // Tag shared by every log line this view model writes.
        return "load-page-info";
    }

    public void logError(String s, Throwable th) {
        Loggable.LoggableDefaults.errorThrowable(this, s, th);
    }

    @Override
    public void debug(String tag, String content) {
        Loggable.LoggableDefaults.debug(this, tag, content);
    }

    @Override
    public void debugError(String tag, String content, Throwable th) {
        Loggable.LoggableDefaults.debugError(this, tag, content, th);
    }

    @Override
    public void error(String tag, String content) {
        Loggable.LoggableDefaults.error(this, tag, content);
    }

    @Override
    public void errorReport(String tag, String content, Throwable th) {
        Loggable.LoggableDefaults.errorReport(this, tag, content, th);
    }

    @Override
    public void info(String tag, String content) {
        Loggable.LoggableDefaults.info(this, tag, content);
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.getLOG_DEBUG(this);
    }

}
