/*
 * Shows a list of reader fonts in a RecyclerView, each row naming the font in its own typeface and
 * coloured by the current theme and by whether it is selected. The adapter owns a mutable list of
 * FontItem entries: setItems replaces that list, selectFontType and getSelectedItem write and read
 * the selected flags, and onBindViewHolder hands each item with the theme to a FontViewHolder. The
 * holder loads the typeface through the shared FontLoadThread handler and posts the result back to
 * its text view. Row clicks go to the callback set by setItemClickListener.
 */
package com.miretix.app.reader.ebook.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.thread.LooperThread;
import app.font.ReaderFont;

import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list owned by the adapter. setItems copies the entries into it, so later changes to
     * the caller's list are not seen here, but the FontItem objects themselves are shared with the
     * caller.
     */
    private final List<FontItem> items;
    private final Context context;
    /**
     * Read at bind time and defaults to WhiteTheme, so a change only shows on rows bound
     * afterwards.
     */
    private ReadTheme theme;

    /**
     * May be null; when it is unset, row clicks do nothing.
     */
    private Function1<? super FontItem, Unit> itemClickCallback;

    public FontAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "_context");
        this.context = context;
        items = new ArrayList<>();
        theme = ReadTheme.WhiteTheme;
    }

    /**
     * Clears every selected flag, then marks only the first item whose font is the same reference
     * as fontType. With no match, or with an empty list, no item is left selected. Only the flags
     * change here; row colours follow on the next bind.
     */
    public final void selectFontType(ReaderFont fontType) {
        Intrinsics.checkNotNullParameter(fontType, "fontType");
        for (FontItem item : items) {
            item.setSelected(false);
        }
        Iterator<FontItem> iterator = items.iterator();
        Object next;
        // Linear search that stops at the first match, or leaves next as null when the list runs
        // out.
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }

            next = iterator.next();
        } while (((FontAdapter.FontItem) next).getFontType() != fontType);
        FontAdapter.FontItem dest = (FontAdapter.FontItem) next;
        if (dest != null) {
            dest.setSelected(true);
        }
    }

    public final void setTheme(ReadTheme themeColor) {
        Intrinsics.checkNotNullParameter(themeColor, "<set-?>");
        this.theme = themeColor;
    }

    public final void setItemClickListener(Function1<? super FontItem, Unit> callback) {
        this.itemClickCallback = callback;
    }

    /**
     * Replaces the content in place, keeping the same list object.
     */
    public final void setItems(List<FontItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_font_family_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        FontAdapter.FontItem item = this.items.get(position);
        if (holder instanceof FontAdapter.FontViewHolder) {
            ((FontAdapter.FontViewHolder) holder).bind(item, theme);
            // The listener is set on every bind because a recycled row still carries the previous
            // item's listener. It captures this row's item but reads the callback only at click
            // time, so a callback set after binding still applies.
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            Function1<FontItem, Unit> callback = getItemClickListener();
                            if (callback != null) {
                                callback.invoke(item);
                            }
                        }
                    });
        }
    }

    /**
     * Returns the first item whose flag is set, or null when none is.
     */
    public final FontAdapter.FontItem getSelectedItem() {
        Iterator<FontItem> iterator = items.iterator();
        Object next;
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }

            next = iterator.next();
        } while (!((FontAdapter.FontItem) next).isSelected());

        return (FontAdapter.FontItem) next;
    }

    public final Function1<FontItem, Unit> getItemClickListener() {
        return (Function1<FontItem, Unit>) this.itemClickCallback;
    }

    public static final class FontViewHolder extends RecyclerView.ViewHolder
            implements LayoutContainer {

        /**
         * Map from view id to the view found under containerView, created on first use by
         * findCachedViewById.
         */
        private HashMap viewCache;

        private final View containerView;

        @Override
        public View getContainerView() {
            return containerView;
        }

        public final void bind(FontAdapter.FontItem item, ReadTheme themeColor) {
            Intrinsics.checkNotNullParameter(item, "item");
            Intrinsics.checkNotNullParameter(themeColor, "themeColor");
            TextView fontText = (TextView) findCachedViewById(R.id.fontText);
            Intrinsics.checkNotNullExpressionValue(fontText, "fontText");
            // The tag holds the font last bound, so an unchanged font is not loaded again.
            ReaderFont lastFont = (ReaderFont) fontText.getTag();
            final ReaderFont font = item.getFontType();
            if (lastFont != font) {
                TextView fontText1 = (TextView) findCachedViewById(R.id.fontText);
                Intrinsics.checkNotNullExpressionValue(fontText1, "fontText");
                fontText1.setText(font.getDisplayName());
                fontText1.setTag(font);
                // Loading runs on the shared font thread's handler. The result is posted back to
                // the view, so the typeface is set on the view's own thread.
                font.loadTypeface(
                        new ResourcesCompat.FontCallback() {
                            @Override
                            public void onFontRetrievalFailed(int reason) {
                            }

                            @Override
                            public void onFontRetrieved(Typeface typeface) {
                                Intrinsics.checkNotNullParameter(typeface, "typeface");
                                ((TextView) findCachedViewById(R.id.fontText))
                                        .post(
                                                new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        TextView fontText =
                                                                (TextView) findCachedViewById(R.id.fontText);
                                                        Intrinsics.checkNotNullExpressionValue(fontText, "fontText");
                                                        // A face that arrives after the holder was bound
                                                        // to another font is dropped.
                                                        if (fontText.getTag() == font) {
                                                            fontText.setTypeface(typeface);
                                                        }
                                                    }
                                                });
                            }
                        },
                        FontAdapter.FontLoadThread.INSTANCE.getHandler());
            }
            // The colour is reapplied on every bind, even when the font is unchanged, because the
            // selection can change while the font stays the same. Selected rows use the theme's
            // icon light colour and all others use its font dark colour.
            if (item.isSelected()) {
                TextView fontText2 = (TextView) findCachedViewById(R.id.fontText);
                fontText2.setTextColor(themeColor.getIconLightColor());
            } else {
                TextView fontText3 = (TextView) findCachedViewById(R.id.fontText);
                fontText3.setTextColor(themeColor.getFontDarkColor());
            }
        }

        /**
         * Looks up a child view once and keeps it in viewCache. A lookup that finds nothing stores
         * null, which reads back as a miss, so that id is searched again on each call.
         */
        public View findCachedViewById(int id) {
            View view;
            if (viewCache == null) {
                viewCache = new HashMap();
            }

            view = (View) viewCache.get(id);
            if (view == null) {
                View container = getContainerView();
                if (container == null) {
                    return null;
                }

                view = container.findViewById(id);
                viewCache.put(id, view);
            }

            return view;
        }

        public FontViewHolder(View containerView) {
            super(containerView);
            Intrinsics.checkNotNullParameter(containerView, "containerView");
            this.containerView = containerView;
        }
    }

    /**
     * One row's data: the font is fixed at creation and the selected flag is changed by the
     * adapter.
     */
    public static final class FontItem {

        private final ReaderFont fontType;
        private boolean selected;

        public final ReaderFont getFontType() {
            return fontType;
        }
        public final void setSelected(boolean value) {
            this.selected = value;
        }
        public final boolean isSelected() {
            return selected;
        }

        public FontItem(ReaderFont fontType, boolean selected) {
            Intrinsics.checkNotNullParameter(fontType, "fontType");
            this.fontType = fontType;
            this.selected = selected;
        }
    }

    /**
     * A single instance shared by all holders. bind passes its handler to ReaderFont.loadTypeface,
     * so font loads from every row go through it.
     */
    public static final class FontLoadThread extends LooperThread {

        public static final FontLoadThread INSTANCE = new FontLoadThread();

        private FontLoadThread() {
            super("font_load_thread");
        }
    }
}
