/*
 * Splits a text model into sections and lays each section out into pages, recording where every
 * page starts and ends. splitSections builds the sections. loadPageInfos puts them in a shared
 * queue that three worker threads drain; each worker lays out whole sections through
 * loadSectionPages and adds a (section index, pages) pair to a shared list. The caller blocks on a
 * latch until all three workers stop, then sorts the pairs by section index and renumbers the
 * pages in order across the book. Workers poll a cancel callback between sections, and the caller
 * checks it once more after the latch opens.
 */
package com.miretix.app.reader.ebook.cover;

import app.log.Loggable;

import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.Position;
import com.miretix.app.reader.read.model.Section;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.concurrent.ThreadsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.view.CursorManager;
import org.geometerplus.zlibrary.text.view.PagePrepareUtils;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidPaintContext;

public final class PageInfoLoader implements Loggable {
    public static final PageInfoLoader instance = new PageInfoLoader();

    private PageInfoLoader() {
    }

    private final Position toPosition(ZLTextPosition posPosition) {
        return new Position(posPosition.getParagraphIndex(), posPosition.getElementIndex(), posPosition.getCharIndex());
    }

    /**
     * Lays out consecutive pages from the section's first paragraph until a page reports the end
     * of the section or of the text, so every section that lays out yields at least one page. Page
     * indexes here count from 0 within the section; loadPageInfos later replaces them with
     * book-wide indexes.
     */
    private final List<PageInfo> loadSectionPages(Section section, int width, int height, ZLTextStyle baseStyle, CursorManager myCursorManager) {
        List<PageInfo> pages = new ArrayList<>();
        // If there is no cursor for the section's first paragraph, a NullPointerException is
        // thrown, and the calling worker logs it and skips the section.
        ZLTextParagraphCursor cursor = (ZLTextParagraphCursor) myCursorManager.get(section.getStartParaIndex());
        if (cursor == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        ZLTextPage page = new ZLTextPage();
        page.reset();
        page.moveStartCursor(cursor);
        // The default scaling of 1.0 applies. The context gets no bitmap, so it only measures
        // layout and nothing is drawn.
        ZLAndroidPaintContext context = PageRenderUtils.instance.createPaintContext(width, height, null);
        context.setFontType(baseStyle.getFontType());
        int pageIndex = 0;
        while (true) {
            // The page is laid out with the measuring context and base style before its start and
            // end cursors are recorded on the next line.
            PagePrepareUtils.preparePagePaintInfo(context, baseStyle, page);
            pages.add(new PageInfo(pageIndex, section.getSectionIndex(), toPosition(page.StartCursor), toPosition(page.EndCursor)));
            if (page.isEndOfSection() || page.isEndOfText()) {
                break;
            }
            page = page.nextPage();
            pageIndex++;
        }
        logInfo("end of section : " + section.getSectionIndex());
        return pages;
    }

    /**
     * Cuts the paragraphs into sections at every paragraph whose kind is 5, except paragraph 0,
     * which always opens the first section. For ten paragraphs with kind 5 at 4 and 7, the
     * sections are (0, 0–3), (1, 4–6) and (2, 7–9). An empty model gives an empty list, and a
     * single paragraph gives one section (0, 0–0).
     */
    public final List<Section> splitSections(ZLTextModel model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        List<Section> sections = new ArrayList<>();
        int size = model.getParagraphsNumber();
        int startIndex = 0;
        int sectionIndex = 0;
        for (int i = 0; i < size; i++) {
            ZLTextParagraph it = model.getParagraph(i);
            if (i != 0) {
                Intrinsics.checkExpressionValueIsNotNull((Object) it, "paragraph");
                if (it.getKind() == 5) {
                    sections.add(new Section(sectionIndex, startIndex, i - 1));
                    sectionIndex++;
                    startIndex = i;
                }
            }
            // The last section is added after any split on the final paragraph, so a final
            // paragraph of kind 5 becomes a one-paragraph section.
            if (i == size - 1) {
                Intrinsics.checkExpressionValueIsNotNull((Object) it, "paragraph");
                logInfo("add end: " + i + "  -> " + it.getKind());
                sections.add(new Section(sectionIndex, startIndex, i));
            }
        }
        return sections;
    }

    /**
     * Blocks the calling thread until the workers finish or stop on cancel. If isCancel reports
     * true afterwards, the result is empty even when every section was done. A section whose
     * layout threw is logged by its worker and is missing from the result.
     */
    public final List<PageInfo> loadPageInfos(ZLTextModel model, List<Section> sections, int width, int height, ZLTextStyle baseStyle, Function0<Boolean> isCancel) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        Intrinsics.checkParameterIsNotNull(sections, "sections");
        Intrinsics.checkParameterIsNotNull(baseStyle, "baseStyle");
        Intrinsics.checkParameterIsNotNull(isCancel, "isCancel");
        // Workers add to this list only inside a synchronized block, and it is read here only
        // after the latch opens.
        List pages = new ArrayList();
        logDebug("get sections: " + sections.size());
        // The count must match the number of workers started below, because each worker counts
        // down exactly once.
        CountDownLatch latch = new CountDownLatch(3);
        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue(sections);
        for (int i = 0; i < 3; i++) {
            // Each thread starts at once as a non-daemon thread with default priority and runs
            // SectionWorker.invoke.
            ThreadsKt.thread(true, false, null, null, -1, new SectionWorker(model, queue, isCancel, width, height, baseStyle, pages, latch));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting reaches the caller as the original InterruptedException,
            // which is not declared.
            throw sneakyThrow(e);
        }
        if (isCancel.invoke().booleanValue()) {
            return CollectionsKt.emptyList();
        }
        List<PageInfo> result = new ArrayList<>();
        // Workers finish sections in any order, so the pairs are sorted by section index before
        // pages are renumbered across the book. With three pages in section 0 and two in section
        // 1, the indexes become 0–2 and 3–4. pageIndex starts at -1 because it is incremented
        // before each use.
        int pageIndex = -1;
        for (Pair pair : (List<Pair>) CollectionsKt.sortedWith((Iterable) pages, (Comparator) new SectionIndexComparator())) {
            List<PageInfo> sectionPages = (List<PageInfo>) pair.getSecond();
            List<PageInfo> copypages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sectionPages, 10));
            for (PageInfo pageInfo : sectionPages) {
                pageIndex++;
                copypages.add(new PageInfo(pageIndex, pageInfo.getSectionIndex(), pageInfo.getStartPos(), pageInfo.getEndPos()));
            }
            result.addAll(copypages);
        }
        logDebug("pages: " + result.size());
        return result;
    }

    /**
     * Each logging method hands its text to the Loggable defaults, with this loader as the source.
     */
    public void logInfo(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logInfo(this, text);
    }

    @Override
    public void debug(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.debug(this, tag, text);
    }

    @Override
    public void debugError(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.debugError(this, tag, text, e);
    }

    public void logError(String text, Throwable cause) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.errorThrowable(this, text, cause);
    }

    public void logDebug(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.logDebug(this, text);
    }

    @Override
    public void error(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.error(this, tag, text);
    }

    @Override
    public void errorReport(String tag, String text, Throwable e) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Intrinsics.checkParameterIsNotNull(e, "e");
        Loggable.LoggableDefaults.errorReport(this, tag, text, e);
    }

    @Override
    public void info(String tag, String text) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(text, "text");
        Loggable.LoggableDefaults.info(this, tag, text);
    }

    @Override
    public String getTAG() {
        return "load-page-info";
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Orders (section index, pages) pairs by their first component read as an int.
     */
    public static final class SectionIndexComparator<T> implements Comparator<T> {
        @Override
        public final int compare(T t, T t2) {
            return ComparisonsKt.compareValues(((Number) ((Pair) t).getFirst()).intValue(), ((Number) ((Pair) t2).getFirst()).intValue());
        }
    }

    /**
     * Body of each loader thread. The queue, the result list, the latch and the cancel callback
     * are shared by all three workers.
     */
    static final class SectionWorker extends Lambda implements Function0 {
        final Function0 isCancel;
        final int width;
        final int height;
        final ZLTextStyle baseStyle;
        final List results;
        final CountDownLatch latch;
        final ZLTextModel model;
        final ConcurrentLinkedQueue queue;

        SectionWorker(ZLTextModel model, ConcurrentLinkedQueue queue, Function0 isCancel, int width, int height, ZLTextStyle baseStyle, List results, CountDownLatch latch) {
            super(0);
            this.model = model;
            this.queue = queue;
            this.isCancel = isCancel;
            this.width = width;
            this.height = height;
            this.baseStyle = baseStyle;
            this.results = results;
            this.latch = latch;
        }

        @Override
        public Object invoke() {
            processSections();
            return Unit.INSTANCE;
        }

        public final void processSections() {
            // Each worker builds its own cursor manager over the shared model, so cursors are not
            // shared between threads.
            CursorManager myCursorManager = new CursorManager(this.model, null);
            while (!this.queue.isEmpty()) {
                // Cancel is checked only between sections, so a section already being laid out
                // runs to completion.
                if (((Boolean) this.isCancel.invoke()).booleanValue()) {
                    PageInfoLoader.instance.logDebug("process cancel!");
                    break;
                }
                Section section = (Section) this.queue.poll();
                // Another worker can take the last section between the isEmpty check and poll, so
                // a null poll ends this worker.
                if (section == null) {
                    break;
                }
                try {
                    List<PageInfo> sectionPages = PageInfoLoader.instance.loadSectionPages(section, this.width, this.height, this.baseStyle, myCursorManager);
                    PageInfoLoader.instance.logInfo("end section: " + section.getSectionIndex() + " " + sectionPages.size() + " thread: " + Thread.currentThread().getId());
                    // Three workers add to the same ArrayList, so adds are serialized on its
                    // monitor.
                    synchronized (this.results) {
                        this.results.add(new Pair(Integer.valueOf(section.getSectionIndex()), sectionPages));
                    }
                } catch (Throwable e) {
                    PageInfoLoader.instance.logError("caculatePageInfos", e);
                }
            }
            // Runs once per worker, whether the queue emptied or cancel stopped the loop.
            this.latch.countDown();
        }
    }
}
