/*
 * Shows a book's pages one per row, each row being a bare ReadView that fills its parent, with no
 * page number, section text or swipe state. The book and theme are set from outside and read on
 * each bind, and every page view gets the same ListenerDelegate, whose listener setActionListener
 * replaces.
 */
package com.miretix.app.reader.ebook.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.ebook.ListenerDelegate;
import com.miretix.app.reader.ebook.PageEventListener;
import com.miretix.app.reader.ebook.data.ReadingContext;
import com.miretix.app.reader.ebook.view.ReadView;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.model.PageInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ReadingViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Shared by every page view; setActionListener changes the listener inside this one object.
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
        List<PageInfo> it = book == null ? null : book.getPageInfos();
        // Zero rows when no book is set or the book has no page list, so the list then shows
        // nothing.
        return it == null ? 0 : it.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The holder's view is built in code rather than inflated, so parent is only checked and
        // not used. The layout params make each page fill the list.
        ReadView readingView = new ReadView(context, null, 0, 6, null);
        readingView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ReadingViewHolder(readingView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ReadingContext book = this.book;
        // Without a book there is nothing to bind, and getItemCount is then zero as well.
        if (book != null) {
            // The position indexes the book's page list directly, so it must be below that list's
            // size, which is what getItemCount reports.
            PageInfo pageInfo = (PageInfo) book.getPageInfos().get(position);
            if (holder instanceof ReadingViewAdapter.ReadingViewHolder) {
                ((ReadingViewAdapter.ReadingViewHolder) holder)
                        .getReadingView()
                        .setThemeColor(theme);

                ((ReadingViewAdapter.ReadingViewHolder) holder)
                        .getReadingView()
                        .setBookPage(book, pageInfo);

                ((ReadingViewAdapter.ReadingViewHolder) holder)
                        .getReadingView()
                        .setActionListener(actionHandler);
            }
        }
    }

    public ReadingViewAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "_context");
        this.context = context;
        this.actionHandler = new ListenerDelegate();
        theme = ReadTheme.WhiteTheme;
    }

    /**
     * Wraps a single ReadView, which is itself the holder's item view.
     */
    public static final class ReadingViewHolder
            extends RecyclerView.ViewHolder {

        private final ReadView readingView;

        public final ReadView getReadingView() {
            return readingView;
        }

        public ReadingViewHolder(ReadView readingView) {
            super(readingView);
            Intrinsics.checkNotNullParameter(readingView, "readingView");
            this.readingView = readingView;
        }
    }
}
