/*
 * Shows a book's pages one per row, each in a ReadingPageHolder with the page view, a
 * "current/total" page number and the name of the page's section. The book and theme are set from
 * outside and read on each bind, and every page view shares one ListenerDelegate for page events.
 */
package com.miretix.app.reader.ebook.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.ebook.ListenerDelegate;
import com.miretix.app.reader.ebook.PageEventListener;
import com.miretix.app.reader.ebook.data.ReadingContext;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.model.PageInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PageNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * One delegate for all page views; setActionListener changes the listener inside it instead of
     * handing out a new object.
     */
    private final ListenerDelegate actionHandler;

    public final void setActionListener(PageEventListener _listener) {
        this.actionHandler.setListener(_listener);
    }

    private ReadingContext book;
    private ReadTheme theme;

    public final void setBook(ReadingContext book) {
        this.book = book;
    }

    public final ReadTheme getTheme() {
        return theme;
    }

    public final void setTheme(ReadTheme value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.theme = value;
    }

    @Override
    public int getItemCount() {
        // Zero pages when no book is set or the book has no page list.
        List<PageInfo> it = book == null ? null : book.getPageInfos();
        return it == null ? 0 : it.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        return ReadingPageHolder.FACTORY.createHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ReadingContext book = this.book;
        if (book != null) {
            PageInfo pageInfo = (PageInfo) book.getPageInfos().get(position);
            if (holder instanceof ReadingPageHolder) {
                ReadingPageHolder pageHolder = (ReadingPageHolder) holder;
                // Clears any swipe or reveal offset left on a recycled holder before it shows
                // another page.
                pageHolder.resetTransform();
                pageHolder.getReadingLayout().setBackgroundColor(theme.getBackgroundColor());
                pageHolder.getReadingView().setThemeColor(theme);
                pageHolder.getReadingView().setBookPage(book, pageInfo);
                pageHolder.getReadingView().setActionListener(actionHandler);
                // The position is zero-based, so the first of 12 pages shows "1/12".
                pageHolder.getPageNumberView().setText(position + 1 + "/" + getItemCount());
                String section = (String) book.getSectionNames().get(pageInfo.getSectionIndex());
                // A null section name shows as empty text.
                String sectionName = section == null ? "" : section;
                pageHolder.getSectionView().setText(sectionName);
            }
        }
    }

    public PageNumberAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "_context");
        this.context = context;
        this.actionHandler = new ListenerDelegate();
        theme = ReadTheme.WhiteTheme;
    }
}
