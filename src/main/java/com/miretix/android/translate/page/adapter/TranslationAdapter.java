/*
 * Turns a list of meanings into a flat list of rows for a RecyclerView: each meaning becomes one
 * title row followed by one row per translation item. Row view type 0 inflates the title layout
 * and type 1 inflates the meaning layout, and onBindViewHolder picks the binder by holder class.
 * Rows are bound with the current theme, which starts as WhiteTheme. Neither setItems nor setTheme
 * notifies the view, so callers follow them with refresh.
 */
package com.miretix.android.translate.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.json2.Simple;

import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.android.extensions.LayoutContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class TranslationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Flat row list; adapter positions index it directly, and setItems replaces its whole content.
     */
    private final List<ListItem> items;
    /**
     * Read only at bind time, so a new theme reaches rows that are bound after it is set.
     */
    private ReadTheme theme;

    static {
        new Companion(null);
    }

    /**
     * A row is either a title (isTitle true, title set, mean null) or a meaning (isTitle false,
     * title "", mean set), as setItems builds them.
     */
    private static final class ListItem {
        private final boolean isTitle;
        private final String title;
        private final Simple.SimpleTranslationItem mean;

        public ListItem(boolean isTitle, String title, Simple.SimpleTranslationItem mean) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            this.isTitle = isTitle;
            this.title = title;
            this.mean = mean;
        }

        /**
         * Bit 2 of mask replaces title with "" and bit 4 replaces mean with null. Meaning rows
         * pass mask 2, so their null title becomes "" before the not-null check in the main
         * constructor.
         */
        public ListItem(boolean isTitle, String title, Simple.SimpleTranslationItem mean, int mask, DefaultConstructorMarker marker) {
            this(isTitle, (mask & 2) != 0 ? "" : title, (mask & 4) != 0 ? null : mean);
        }

        public final Simple.SimpleTranslationItem getMean() {
            return this.mean;
        }

        public final String getTitle() {
            return this.title;
        }

        public final boolean isTitle() {
            return this.isTitle;
        }
    }

    private static final class MeanViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
        private HashMap viewCache;
        private final View view;

        public MeanViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "containerView");
            this.view = view;
        }

        @Override
        public View getContainerView() {
            return this.view;
        }

        /**
         * Sets the main meaning in the dark font color and the joined other meanings in the icon
         * font color.
         */
        public final void bind(Simple.SimpleTranslationItem item, ReadTheme theme) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            Intrinsics.checkParameterIsNotNull(theme, "themeColor");
            ((TextView) findCachedView(R.id.meanText)).setTextColor(theme.getFontDarkColor());
            TextView meanText = (TextView) findCachedView(R.id.meanText);
            Intrinsics.checkExpressionValueIsNotNull(meanText, "meanText");
            meanText.setText(item.getMean());
            // Joins the other meanings with commas; an empty list is rejected
            Iterator<String> iterator = item.getOthers().iterator();
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            String others = iterator.next();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // For others ["a", "b", "c"] the result is "a,b,c", with no spaces; a single entry
                // is used as it is.
                others = others + "," + next;
            }
            ((TextView) findCachedView(R.id.othersText)).setTextColor(theme.getIconFontColor());
            TextView othersText = (TextView) findCachedView(R.id.othersText);
            Intrinsics.checkExpressionValueIsNotNull(othersText, "othersText");
            othersText.setText(others);
        }

        /**
         * Looks an id up in the map first and falls back to findViewById, storing what it finds. A
         * null result is stored but still yields a fresh lookup next time, because get returns
         * null for it.
         */
        public View findCachedView(int id) {
            if (this.viewCache == null) {
                this.viewCache = new HashMap();
            }
            View view = (View) this.viewCache.get(Integer.valueOf(id));
            if (view == null) {
                View containerView = getContainerView();
                if (containerView == null) {
                    return null;
                }
                view = containerView.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view);
            }
            return view;
        }
    }

    private static final class TitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // Looked up once here because the holder is reused for many title rows.
            View titleText = itemView.findViewById(R.id.titleText);
            Intrinsics.checkExpressionValueIsNotNull(titleText, "itemView.findViewById(R.id.titleText)");
            this.titleView = (TextView) titleText;
        }

        public final void bind(String title, ReadTheme theme) {
            Intrinsics.checkParameterIsNotNull(title, "title");
            Intrinsics.checkParameterIsNotNull(theme, "themeColor");
            this.titleView.setText(title);
            this.titleView.setTextColor(theme.getIconLightColor());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public TranslationAdapter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "_context");
        this.context = context;
        this.items = new ArrayList<>();
        this.theme = ReadTheme.WhiteTheme;
    }

    public final void setTheme(ReadTheme theme) {
        Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
        this.theme = theme;
    }

    /**
     * Redraws every row (after setItems or setTheme).
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Example: meanings A with two items and B with one item give five rows: title A, item, item,
     * title B, item. Call refresh afterwards to redraw.
     */
    public final void setItems(List<Simple.Meaning> list) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        this.items.clear();
        for (Simple.Meaning meaning : list) {
            this.items.add(new ListItem(true, meaning.getTitle(), null, 4, null));
            for (Simple.SimpleTranslationItem simpleTranslationItem : meaning.getItems()) {
                this.items.add(new ListItem(false, null, simpleTranslationItem, 2, null));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows are type 0 and meaning rows type 1; onCreateViewHolder branches on these
        // values.
        return !this.items.get(position).isTitle() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        RecyclerView.ViewHolder holder;
        // Any type other than 0 gets the meaning layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.layout_translate_title_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            holder = new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.layout_translate_mean, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            holder = new MeanViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        ListItem listItem = this.items.get(position);
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(listItem.getTitle(), this.theme);
        }
        if (holder instanceof MeanViewHolder) {
            Simple.SimpleTranslationItem mean = listItem.getMean();
            // Only title rows have a null mean, so this check skips binding when the row and the
            // holder kinds disagree.
            if (mean != null) {
                ((MeanViewHolder) holder).bind(mean, this.theme);
            }
        }
    }
}
