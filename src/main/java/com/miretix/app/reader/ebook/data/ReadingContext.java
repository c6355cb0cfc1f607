/*
 * Bundles what a reading screen needs at one moment: the loaded book, the cursor manager and page
 * cache built over its text, the active text style, the page list, the table of contents, the
 * section names and the current chapter and page positions. Every field is final and set only by
 * the constructor, so a new position or style means building a new context. The collections are
 * held by reference.
 */
package com.miretix.app.reader.ebook.data;

import android.util.SparseArray;

import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;

import java.util.List;

import org.geometerplus.zlibrary.text.view.CursorManager;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;

public final class ReadingContext {
    public final BookData getBookData() {
        return this.bookData;
    }

    public final CursorManager getCursorManager() {
        return this.cursorManager;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final PageCache getPageCache() {
        return this.pageCache;
    }

    public final List<PageInfo> getPageInfos() {
        return this.pageInfos;
    }

    /**
     * Sparse map from an int key to a section name; a key that is absent has no name.
     */
    public final SparseArray<String> getSectionNames() {
        return this.sectionNames;
    }

    public final ZLTextStyle getTextStyle() {
        return this.textStyle;
    }

    public final List<Chapter> getTocDatas() {
        return this.tocDatas;
    }

    public final int getChapterIndex() {
        return this.chapterIndex;
    }

    private final BookData bookData;
    private final CursorManager cursorManager;
    private final PageCache pageCache;
    private final ZLTextStyle textStyle;
    private final List<PageInfo> pageInfos;
    private final List<Chapter> tocDatas;
    private final SparseArray<String> sectionNames;
    /**
     * Both position indices are stored as given, with no range check against tocDatas or
     * pageInfos.
     */
    private final int chapterIndex;
    private final int pageIndex;

    public ReadingContext(BookData bookData, CursorManager cursorManager, PageCache pageCache, ZLTextStyle textStyle, List<PageInfo> pageInfos, List<Chapter> tocDatas, SparseArray<String> sectionNames, int chapterIndex, int pageIndex) {
        this.bookData = bookData;
        this.cursorManager = cursorManager;
        this.pageCache = pageCache;
        this.textStyle = textStyle;
        this.pageInfos = pageInfos;
        this.tocDatas = tocDatas;
        this.sectionNames = sectionNames;
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
    }
}
