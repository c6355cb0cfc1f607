/*
 * Keeps one book's reading state for the reader screen: page position, turn style, text size, page
 * mode and bookmarks. loadBook reads the stored marks and state on the background thread and
 * applies them on the main thread. generateMarks then places each stored Note on a page and
 * publishes currentPage, markData and markPage. setPage, setStyle, setTextSize and setPageMode
 * change this state and persist it through saveState. Bookmarks live twice: as the Note list
 * written by saveMarks, and as the Annotation list in markData, which addMark, updateMark and
 * removeMark keep in step.
 */
package com.miretix.app.reader.read.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.log.Loggable;
import app.util.DateFormats;
import app.util.TaskState;
import app.thread.AppExecutors;
import app.thread.BackgroundThread;
import app.reader.source.model.ReadData;
import app.reader.store.AppSettings;

import com.miretix.app.reader.read.model.Annotation;
import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.Note;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.Position;
import com.miretix.app.reader.read.model.ReadState;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.utils.ReadDataStore;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 管理阅读页面状态数据
 *
 * ```
 * 1，Page Data (Current Page, Position)
 * 2, Theme Data
 * 3, Mark(Write) Data
 * 4, Ebook Data
 * ```
 *
 */
public final class ReadStateViewModel extends ViewModel  implements Loggable {

    /**
     * 书签数据结构实际上由Memo组成, 由于Memo变动不需要实时反映到UI上, 这里采用List结构, 每次修改写入存储系统.
     * 当用户查看或者渲染, 再使用Page Data生成Mark Data
     */
    private final List<Note> marks = new ArrayList<>();

    /**
     * 电子书解析完成的原始每页数据
     */
    private final List<PageInfo> pageInfos = new ArrayList<>();

    /**
     * 电子书原始数据
     */
    private ReadData bookData = null;

    /**
     * 阅读模式
     */
    private BookType readMode = BookType.Ebook;

    // Ebook Data

    /**
     * 书签数据
     */
    private final MutableLiveData<List<Annotation>> markData = new MutableLiveData<>();

    /**
     * 我们存储idx, 在实际渲染的时候再渲染出真正的value
     */
    private Position pagePosition = Position.Companion.getOrigin();

    /**
     * 某些场景需要重新获取当前页, 例如换肤, 字体大小切换. 因此需要缓存当前页状态数据.
     */
    private final MutableLiveData<PageInfo> currentPage = new MutableLiveData<>();

    /**
     * 标记页状态数据
     */
    private final MutableLiveData<PageInfo> markPage = new MutableLiveData<>();

    /**
     * 样式
     */
    private final MutableLiveData<TurnStyle> style = new MutableLiveData<>();

    /**
     * 是否分页
     */
    private final MutableLiveData<Integer> pageMode = new MutableLiveData<>();

    /**
     * 字体大小
     */
    private final MutableLiveData<Integer> textSize = new MutableLiveData<>();

    /**
     * 生成标注数据任务状态
     */
    private final MutableLiveData<TaskState> taskState = new MutableLiveData<>();

    /**
     * Puts a note on the first page whose contains() accepts its position, or on page 0 when no
     * page does. pageInfos must therefore be non-empty, which generateMarks ensures by returning
     * early on an empty list. The date text is formatted from the note's time.
     */
    private final Annotation buildMark(Note memo, List<PageInfo> pageInfos) {
        // 查找包含书签位置的页, 找不到时使用第一页
        PageInfo pageData = null;
        for (PageInfo info : pageInfos) {
            if (info.contains(memo.getPosition())) {
                pageData = info;
                break;
            }
        }
        if (pageData == null) {
            pageData = pageInfos.get(0);
        }
        return new Annotation(memo.getText(), memo.getTime(),
                DateFormats.INSTANCE.formatDetailDate(memo.getTime()), pageData);
    }

    /**
     * Returns null for an index outside the list. For example, with 10 pages index 10 or -1 gives
     * null, which setPage treats as a no-op.
     */
    private final PageInfo getPageInfo(int pageIndex) {
        return pageIndex >= 0 && pageIndex < this.pageInfos.size() ? this.pageInfos.get(pageIndex) : null;
    }

    /**
     * Saving is skipped until loadBook has set bookData. The storage write runs on the background
     * thread, on a copy of the marks taken here, so later changes on this thread do not reach it.
     */
    private final void saveMarks() {
        ReadData bookData = this.bookData;
        if (bookData != null) {
            List<Note> array = new ArrayList<>(marks);
            final class SaveMarksTask extends Lambda implements Function0 {
                SaveMarksTask() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    logInfo("save book marks: " + array.size());
                    ReadDataStore.INSTANCE.saveMarks(bookData, array);
                }
            }
            BackgroundThread.INSTANCE.post(new SaveMarksTask());
        }
    }

    private final void saveState() {
        ReadData bookData = this.bookData;
        if (bookData != null) {
            // The state is captured on the calling thread. The getters apply their defaults here:
            // page mode 1, the text size from settings, and the style from readMode. Only the
            // background write happens later.
            final ReadState state = new ReadState(getPagePositionValue(), getPageMode(), getTextSize(), getStyle());
            final class SaveStateTask extends Lambda implements Function0 {
                SaveStateTask() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    ReadStateViewModel.this.logInfo("save book state: " + state);
                    ReadDataStore.INSTANCE.saveState(bookData, state);
                }
            }
            BackgroundThread.INSTANCE.post(new SaveStateTask());
        }
    }

    /**
     * 设置当前页
     * @param index 页码
     */
    public final void setPage(int index) {
        // Page changes are refused until loadBook has set bookData and generateMarks has published
        // both currentPage and markData. Without this, a position could be saved before any pages
        // exist.
        if (this.bookData == null || this.currentPage.getValue() == null || this.markData.getValue() == null) {
            logInfo("set page: page data not init! return");
            return;
        }
        PageInfo pageInfo = getPageInfo(index);
        if (pageInfo != null) {
            PageInfo currentPageInfo = this.currentPage.getValue();
            // Selecting the page already shown neither moves the position nor writes state.
            if (Intrinsics.areEqual(currentPageInfo, pageInfo)) {
                logInfo("set page: same page return");
                return;
            }
            // Only the page's start position is kept. After repagination, generateMarks finds the
            // new page whose contains() accepts this position.
            this.pagePosition = pageInfo.getStartPos();
            this.currentPage.setValue(pageInfo);
            saveState();
        }
    }

    /**
     * 读取新书籍的状态, 包括书签
     * @param readData 最新书籍数据
     * @param readOptions 阅读类型
     */
    public final void loadBook(ReadData readData, BookType readOptions) {
        // 同一本书籍不重新加载
        CharSequence bookKey = readData.getLocation();
        ReadData viewKey = this.bookData;
        // A book whose location matches the loaded one, or whose location is empty, is ignored.
        // Marks and state are therefore loaded once per book.
        if (Intrinsics.areEqual(bookKey, viewKey != null ? viewKey.getLocation() : null) || ((CharSequence) bookKey).length() == 0) {
            return;
        }
        // bookData and readMode are set right away on the calling thread. From now on getStyle
        // falls back to this book type's default style.
        this.bookData = readData;
        readMode = readOptions;

        final class LoadBookTask extends Lambda implements Function0 {
            LoadBookTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.run();
                return Unit.INSTANCE;
            }

            public final void run() {
                List<Note> array = ReadDataStore.INSTANCE.loadMarks(readData);
                ReadState readState = ReadDataStore.INSTANCE.loadState(readData);
                if (readState == null) {
                    // A book with no stored state starts at the origin, with page mode 1, the
                    // global font size from settings and the book type's default turn style.
                    readState = new ReadState(Position.Companion.getOrigin(), 1, AppSettings.INSTANCE.getReaderFontSize(), readMode.getDefaultStyle());
                }
                final Position position = readState.getLastPosition();
                logInfo("load book state: " + array.size() + " pos: " + position);
                final ReadState loadedState = readState;
                final class ApplyStateTask extends Lambda implements Function0 {
                    ApplyStateTask() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        this.run();
                        return Unit.INSTANCE;
                    }

                    /**
                     * These fields are applied on the main thread because setValue requires it,
                     * and the main-thread methods read marks and pagePosition. The loaded notes
                     * replace any earlier marks. currentPage and markData are left untouched;
                     * generateMarks produces them.
                     */
                    public final void run() {
                        style.setValue(loadedState.getTurnPageStyle());
                        textSize.setValue(Integer.valueOf(loadedState.getFontSize()));
                        pagePosition = position;
                        marks.clear();
                        marks.addAll(array);
                        pageMode.setValue(Integer.valueOf(loadedState.getOrientation()));
                    }
                }
                AppExecutors.INSTANCE.postToMain(new ApplyStateTask());
            }
        }
        BackgroundThread.INSTANCE.post(new LoadBookTask());
    }

    /**
     * 修改标记数据
     * a, 修改书籍标记数据并写入到存储系统
     * b, 修改markData缓存, 用于下次渲染
     * @param bookMark 书签数据
     * @param message 修改后的标签信息
     */
    public final void updateMark(Annotation bookMark, String message) {

        // a. 修改书签数据

        Iterator<Note> it = this.marks.iterator();
        // The note's time is the mark's identity. idx ends at the position of the first note with
        // the annotation's time, or at -1 when there is none.
        int idx = 0;
        while (true) {
            if (!it.hasNext()) {
                idx = -1;
                break;
            }
            if (it.next().getTime() == bookMark.getTime()) {
                break;
            }
            idx++;
        }
        if (idx == -1) {
            logError("can not find mark!!");
            return;
        }
        // The replacement keeps the original time, so it still matches its annotation. It takes
        // its position from the annotation's page start rather than from the old note.
        final Note note = new Note(bookMark.getPageInfo().getStartPos(), message, bookMark.getTime());
        this.marks.set(idx, note);
        // Stored marks are updated before the displayed list. If the annotation is missing from
        // markData below, only the stored note changes.
        saveMarks();

        // b. 修改markData缓存数据

        List<Annotation> markDatas = getMarkDataList().getValue();
        if (markDatas != null) {
            // A copy is edited and then set, so the old list is not changed in place and observers
            // receive a new list.
            List<Annotation> array = CollectionsKt.toMutableList(markDatas);
            if (array != null) {
                Iterator<Annotation> iterator = array.iterator();
                int index = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        index = -1;
                        break;
                    }
                    if (iterator.next().getTime() == bookMark.getTime()) {
                        break;
                    }
                    index++;
                }
                if (index == -1) {
                    return;
                }
                // Only the message changes; the date text and page are carried over from the old
                // annotation.
                array.set(index, new Annotation(message, bookMark.getTime(), bookMark.getDateText(), bookMark.getPageInfo()));
                this.markData.setValue(array);
            }
        }
        return;
    }

    /**
     * 删除标记
     * @param pageInfo 标记信息
     */
    public final void removeMark(PageInfo pageInfo) {
        // a, 删除书签数据
        logInfo("remove mark: " + pageInfo.getPageIndex());
        // b, 删除markData缓存数据
        List<Annotation> markDatas = getMarkDataList().getValue();
        // Until generateMarks has published markData, nothing is removed, not even from the stored
        // notes.
        if (markDatas == null) {
            return;
        }
        if (markDatas.isEmpty()) {
            return;
        }
        Annotation targetAnnotation = null;
        // The first annotation whose page equals the given page is chosen. Other annotations on
        // the same page stay.
        for (Annotation annotation : markDatas) {
            if (Intrinsics.areEqual(annotation.getPageInfo(), pageInfo)) {
                targetAnnotation = annotation;
                break;
            }
        }
        if (targetAnnotation != null) {
            Iterable<Note> notes = this.marks;
            Collection<Note> remainingNotes = new ArrayList<>();
            // Every note sharing the chosen annotation's time is dropped, not just the first one.
            for (Note element : notes) {
                if (element.getTime() != targetAnnotation.getTime()) {
                    remainingNotes.add(element);
                }
            }
            this.marks.clear();
            this.marks.addAll(remainingNotes);

            MutableLiveData<List<Annotation>> markDataLive = this.markData;
            List<Annotation> remainingAnnotations = new ArrayList<>();
            Iterator<Annotation> it = markDatas.iterator();
            while (it.hasNext()) {
                Annotation element = it.next();
                if (!Intrinsics.areEqual(element, targetAnnotation)) {
                    remainingAnnotations.add(element);
                }
            }
            markDataLive.setValue(remainingAnnotations);
            // The store receives the filtered note list.
            saveMarks();
        }
    }

    /**
     * 添加页面标记
     * @param pageInfo 页面数据
     * @param message 标记说明
     */
    public final void addMark(PageInfo pageInfo, String message) {

        // a, 添加书签数据
        logInfo("add mark: " + pageInfo.getPageIndex());
        // The current time in milliseconds becomes the mark's identity, which updateMark and
        // removeMark match on.
        Note note = new Note(pageInfo.getStartPos(), message, System.currentTimeMillis());
        this.marks.add(note);

        final class AddMarkTask extends Lambda implements Function0 {
            AddMarkTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.run();
                return Unit.INSTANCE;
            }

            /**
             * The annotation is built on the background thread and published with postValue,
             * because setValue is main-thread only. The list is read here, so it reflects markData
             * at the moment the task runs.
             */
            public final void run() {
                final Annotation mark = new Annotation(message, note.getTime(),
                        DateFormats.INSTANCE.formatDetailDate(note.getTime()), pageInfo);

                List<Annotation> list = getMarkDataList().getValue();
                // When markData is still null, the new mark starts a one-element list.
                if (list == null) {
                    list = CollectionsKt.emptyList();
                }
                List<Annotation> newValues = new ArrayList<>();
                newValues.addAll(list);
                newValues.add(mark);

                markData.postValue(newValues);
            }
        }

        BackgroundThread.INSTANCE.post(new AddMarkTask());
        // saveMarks copies marks now, so the stored copy already contains the new note.
        saveMarks();
    }

    /**
     * 设置样式
     * @param style @see TurnStyle
     */
    public final void setStyle(TurnStyle style) {
        // The comparison uses getStyle, which includes the default. Setting a style equal to the
        // current or default one saves nothing.
        if (style == getStyle()) {
            return;
        }
        this.style.setValue(style);
        saveState();
    }

    /**
     * Each Loggable method delegates to LoggableDefaults with this instance; getTAG supplies
     * "load-state" as the tag.
     */
    @Override
    public void debug(String tag, String message) {
        Loggable.LoggableDefaults.debug(this, tag, message);
    }

    @Override
    public void debugError(String tag, String message, Throwable throwable) {
        Loggable.LoggableDefaults.debugError(this, tag, message, throwable);
    }

    /**
     * 生成标注数据
     * a, 如果有缓存数据, 直接返回
     * b, 生成标注数据, mark data, 并添加到缓存里面
     * c, 生成更新数据并且更新 TaskState 状态, 通知页面查询新的状态
     * @param infos 分页数据
     */
    public final void generateMarks(List<PageInfo> infos) {
        // An empty page list is rejected. This also keeps the page-0 fallbacks in buildMark and
        // below valid.
        if (infos.isEmpty()) {
            return;
        }

        // Only one generation runs at a time. Calls made while the task is running are dropped,
        // not queued.
        TaskState status = this.taskState.getValue();
        if (status != null && status.isRunning()) {
            logInfo("is running");
            return;
        }

        // Once markData exists and pages are known, later calls reuse them. reset() clears
        // markData to force a rebuild with new pages.
        if (this.markData.getValue() != null && !this.pageInfos.isEmpty()) {
            // 添加标记或者修改标记的时候不需要重新渲染
            logInfo("has mark data, return");
            return;
        }

        // pageInfos is replaced before the task starts, so setPage can already look pages up by
        // index.
        this.pageInfos.clear();
        this.pageInfos.addAll(infos);
        // Running is set on the calling thread, which must be the main thread.
        this.taskState.setValue(TaskState.Running);

        final class GenerateMarksTask extends Lambda implements Function0 {
            GenerateMarksTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.run();
                return Unit.INSTANCE;
            }

            public final void run() {
                // The notes are read on the background thread, so changes made to marks in the
                // meantime may or may not be included.
                Iterable<Note> notes = marks;
                List<Annotation> annotations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(notes, 10));
                for (Note note : notes) {
                    annotations.add(buildMark(note, infos));
                }
                // 当前页状态不一定是Mark Data其中的某个数据
                PageInfo page = null;
                // The shown page is the first one containing pagePosition, or page 0 if none does.
                // For example, a book loaded with the origin position opens on the page containing
                // the origin.
                for (PageInfo info : infos) {
                    if (info.contains(pagePosition)) {
                        page = info;
                        break;
                    }
                }
                if (page == null) {
                    page = infos.get(0);
                }
                logInfo("create mark data, page: " + page.getPageIndex());
                final PageInfo selectedPage = page;

                final class PublishMarksTask extends Lambda implements Function0 {
                    PublishMarksTask() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        this.run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        // Results are published on the main thread in one pass. setPage accepts
                        // calls once currentPage and markData are non-null.
                        currentPage.setValue(selectedPage);
                        markData.setValue(annotations);
                        // markPage is set only when it is null, which happens on the first run or
                        // after reset().
                        if (markPage.getValue() == null) {
                            // 首次读取页面时设定标记页面
                            markPage.setValue(selectedPage);
                        }
                        taskState.setValue(TaskState.Success);
                    }
                }

                AppExecutors.INSTANCE.postToMain(new PublishMarksTask());
            }
        }

        BackgroundThread.INSTANCE.post(new GenerateMarksTask());
    }

    /**
     * 设置字体大小
     * @param size 字体大小
     */
    public final void setTextSize(int size) {
        // Same-size calls are ignored. Otherwise the size is saved both for this book and as the
        // global font size, which loadBook uses for books without stored state.
        if (size == getTextSize()) {
            return;
        }
        this.textSize.setValue(Integer.valueOf(size));
        saveState();
        AppSettings.INSTANCE.setReaderFontSize(size);
    }

    public void logInfo(String message) {
        Loggable.LoggableDefaults.logInfo(this, message);
    }

    @Override
    public void error(String tag, String message) {
        Loggable.LoggableDefaults.error(this, tag, message);
    }

    @Override
    public void errorReport(String tag, String message, Throwable throwable) {
        Loggable.LoggableDefaults.errorReport(this, tag, message, throwable);
    }

    public final LiveData<PageInfo> getCurrentPageLiveData() {
        return this.currentPage;
    }

    /**
     * 设置是否为分页模式
     * @param pageMode 分页数据
     */
    public final void setPageMode(int pageMode) {
        // A mode equal to the current one, including the default of 1, is not saved again.
        if (getPageMode() == pageMode) {
            return;
        }
        this.pageMode.setValue(Integer.valueOf(pageMode));
        saveState();
    }

    public void logError(String error) {
        Loggable.LoggableDefaults.logError(this, error);
    }

    @Override
    public void info(String tag, String message) {
        Loggable.LoggableDefaults.info(this, tag, message);
    }

    public final PageInfo getCurrentPage() {
        return this.currentPage.getValue();
    }

    public final Position getPagePositionValue() {
        return this.pagePosition;
    }

    /**
     * 获取字体大小
     * @return 字体大小
     */
    public final int getTextSize() {
        Integer textSize = (Integer) this.textSize.getValue();
        // The global font size stands in until loadBook or setTextSize sets a value.
        return textSize != null ? textSize : AppSettings.INSTANCE.getReaderFontSize();
    }

    public final LiveData<Integer> getTextSizeLiveData() {
        return this.textSize;
    }

    @Override
    public boolean getLOG_DEBUG() {
        return Loggable.LoggableDefaults.isDebugEnabled(this);
    }

    @Override
    public String getTAG() {
        return "load-state";
    }

    public final LiveData<PageInfo> getMarkPageLiveData() {
        return this.markPage;
    }

    public final LiveData<List<Annotation>> getMarkDataList() {
        return this.markData;
    }

    public final int getPageMode() {
        Integer mode = (Integer) this.pageMode.getValue();
        // An unset mode reads as 1, the same value loadBook uses for a book without stored state.
        return mode != null ? mode : 1;
    }

    public final LiveData<Integer> getPageModeLiveData() {
        return this.pageMode;
    }

    public final TurnStyle getStyle() {
        TurnStyle current = (TurnStyle) this.style.getValue();
        // With no style set, the default comes from the book type given to loadBook, which is
        // Ebook before any book is loaded.
        return current == null ? readMode.getDefaultStyle() : current;
    }

    public final LiveData<TurnStyle> getStyleLiveData() {
        return this.style;
    }

    /**
     * 清除页面分页状态数据
     */
    public final void reset() {
        // Clearing these makes setPage refuse changes until generateMarks runs again. Because
        // markData is null, that run rebuilds everything and sets markPage anew.
        this.currentPage.setValue(null);
        this.markData.setValue(null);
        this.markPage.setValue(null);
    }

    /**
     * 切换分页模式
     */
    public final void togglePageMode() {
        int i;
        // Mode 1 becomes 0; any other value, including 0, becomes 1.
        if (getPageMode() == 1) {
            i = 0;
        } else {
            i = 1;
        }
        // Going through setPageMode means the new mode is persisted by saveState.
        setPageMode(i);
    }
}
