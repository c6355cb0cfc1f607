/*
 * Grid adapter configured by the PDF screen through setters: setPageData supplies the document and
 * core, while setCurrentPage and setReadTheme control the marking. On bind, a stored bitmap for
 * the page is shown if one exists; otherwise a background render starts. The rendered result is
 * stored in thumbs and shown only if the holder still displays that page. Every core call runs
 * under the document's monitor, the lock BookDataModel shares. thumbs is touched only on the main
 * thread and is emptied whenever the document changes.
 */
package com.miretix.app.reader.pdf.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.thread.AppExecutors;

import com.miretix.app.reader.pdf.entity.PageData;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.util.Size;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The thumbnail grid: one cell per page with the page drawn small (rendered off the main thread)
 * and its number; the current page is marked. A tap hands the page index to onPageSelected.
 */
public final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
    public static final Companion Companion2 = new Companion();

    /**
     * Thumbnail width in dp, converted to pixels once in the constructor.
     */
    private static final int THUMB_WIDTH_DP = 100;

    private final Context context;
    private final int thumbWidth;
    /**
     * Maps page index to rendered thumbnail; it grows as pages are bound and is emptied only when
     * the document changes.
     */
    private final Map<Integer, Bitmap> thumbs = new HashMap<>();
    private Function1<? super Integer, Unit> onPageSelected;
    private PageData pageData;
    private int currentPage;
    private ReadTheme readTheme;

    public ThumbnailAdapter(Context context) {
        this.context = context;
        // For example, at density 2.5, 100 dp becomes 250 px; every thumbnail shares this width
        // and keeps its own page's aspect ratio.
        this.thumbWidth = Math.round(THUMB_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    public final void setOnPageSelected(Function1<? super Integer, Unit> listener) {
        this.onPageSelected = listener;
    }

    /**
     * A new document drops the thumbnails drawn so far.
     */
    public final void setPageData(PageData data) {
        // Clears when either value is null or the document instance differs; a new PageData for
        // the same document (a render with other options) keeps the thumbnails.
        if (pageData == null || data == null || pageData.getDocument() != data.getDocument()) {
            thumbs.clear();
        }
        this.pageData = data;
    }

    public final void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public final void setReadTheme(ReadTheme theme) {
        this.readTheme = theme;
    }

    @Override
    public int getItemCount() {
        if (pageData == null) {
            return 0;
        }
        // The page count is read from the core on every call, under the document lock, not cached.
        synchronized (pageData.getDocument()) {
            return pageData.getCore().getPageCount(pageData.getDocument());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.layout_pdf_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Positions are 0-based; the label is 1-based.
        holder.pageText.setText(String.valueOf(position + 1));
        // Without a theme, colours are left as they are, including those set for the holder's
        // previous position.
        if (readTheme != null) {
            holder.pageText.setTextColor(position == currentPage ? readTheme.getSelectFontColor() : readTheme.getFontDarkColor());
            holder.itemView.setBackgroundColor(position == currentPage ? readTheme.getSelectBackgroundColor() : Color.TRANSPARENT);
            holder.image.setColorFilter(readTheme.getColorFilter());
        }
        // getAdapterPosition is read at click time because the bound position can be stale after
        // the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPageSelected != null) {
                    onPageSelected.invoke(holder.getAdapterPosition());
                }
            }
        });
        Bitmap thumb = thumbs.get(position);
        // Setting null clears a recycled holder's old image until the render arrives.
        holder.image.setImageBitmap(thumb);
        if (thumb == null) {
            render(holder, position);
        }
    }

    private void render(final Holder holder, final int page) {
        // Captured so the background task keeps using this document even if setPageData replaces
        // it; the main-thread check below then discards the result.
        final PageData data = pageData;
        AppExecutors.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                PdfDocument document = data.getDocument();
                final Bitmap bitmap;
                synchronized (document) {
                    Size size = data.getCore().getPageSize(document, page);
                    // Height keeps the page's aspect ratio and is at least 1 px. For example, a
                    // width of 250 px and a 595 x 842 page give round(250 * 842 / 595) = 354 px.
                    int height = Math.max(1, Math.round((float) thumbWidth * size.getHeight() / size.getWidth()));
                    bitmap = Bitmap.createBitmap(thumbWidth, height, Bitmap.Config.ARGB_8888);
                    // Renders the whole page scaled into the bitmap from origin 0,0; the final
                    // false leaves annotations out.
                    data.getCore().renderPageBitmap(document, bitmap, page, 0, 0, thumbWidth, height, false);
                }
                AppExecutors.INSTANCE.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the grid moved to another document meanwhile.
                        if (pageData == null || pageData.getDocument() != data.getDocument()) {
                            return;
                        }
                        // Stored even when the holder has moved on, so a later bind of this page
                        // finds it.
                        thumbs.put(page, bitmap);
                        // The holder may have been recycled for another page while the render ran.
                        if (holder.getAdapterPosition() == page) {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView pageText;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.thumbImage);
            pageText = itemView.findViewById(R.id.thumbPage);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
