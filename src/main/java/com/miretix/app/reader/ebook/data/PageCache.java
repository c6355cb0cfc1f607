/*
 * Keeps up to four recently used pages keyed by page info, and builds a missing page on demand
 * from the paragraph cursor at the page's start position. When the cursor lookup throws, the error
 * is reported and create returns null, so LruCache stores nothing for that key.
 */
package com.miretix.app.reader.ebook.data;

import android.util.LruCache;

import app.log.CrashLogger;

import com.miretix.app.reader.read.model.PageInfo;

import org.geometerplus.zlibrary.text.view.CursorManager;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

/**
 * PageInfo 对应页面的缓存，避免重复创建对象
 */
public final class PageCache extends LruCache<PageInfo, ZLTextPage> {
  private final CursorManager cursorManager;

  @Override
  protected ZLTextPage create(PageInfo pageInfo) {
    ZLTextParagraphCursor cursor = null;
    try {
      cursor = cursorManager.get(pageInfo.getStartPos().getParaIndex());
    } catch (Throwable e) {
      CrashLogger.instance.report(e);
    }

    if (cursor == null) {
      return null;
    }
    ZLTextPage page = new ZLTextPage();
    page.reset();
    // Places the start cursor at the element and character offsets inside that paragraph.
    page.moveStartCursor(cursor, pageInfo.getStartPos().getElementIndex(), pageInfo.getStartPos().getCharIndex());
    return page;
  }

  public PageCache(CursorManager cursorManager) {
    super(4);
    this.cursorManager = cursorManager;
  }
}
