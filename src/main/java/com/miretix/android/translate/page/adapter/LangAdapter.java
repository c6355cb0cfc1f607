/*
 * Lists languages as rows, of which selectLanguage leaves at most one highlighted. The fragment
 * supplies LangItem objects through setItems, moves the highlight with selectLanguage and reads it
 * back with getSelectedItem. Each row tap is forwarded to the listener set by
 * setOnItemClickListener. The highlight lives in each LangItem's mutable selected flag: the
 * selected row is drawn in the theme's icon-light colour and the others in the dark font colour.
 * None of the setters notifies the RecyclerView, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.miretix.android.translate.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import app.lang.Language;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class LangAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Rows in display order. setItems copies the given list, but the LangItem objects themselves are
   * shared with the caller.
   */
  private final List<LangItem> items;
  private final Context context;
  @NotNull
  private ReadTheme theme = ReadTheme.WhiteTheme;
  /**
   * Receives the tapped row's item. It may be null, and then taps do nothing.
   */
  private Function1<? super LangItem, Unit> onItemClickListener;

  public LangAdapter(@NotNull Context _context)
  {
    this.context = _context;
    this.items = new ArrayList<LangItem>();
  }

  /**
   * Clears every selected flag first, then marks the first item whose language is the same object
   * as lang (compared with !=, not equals). If no item matches, the loop ends with item null and
   * no row stays selected.
   */
  public final void selectLanguage(@NotNull Language lang) {
    Intrinsics.checkParameterIsNotNull(lang, "lang");
    Iterator<LangItem> iterator = items.iterator();
    while (iterator.hasNext()) {
      LangItem langItem = iterator.next();
      langItem.setSelected(false);
    }
    iterator = this.items.iterator();
    LangItem item;
    do {
      if (!iterator.hasNext()) {
        item = null;
        break;
      }

      item = iterator.next();
    } while (item.getLang() != lang);
    if (item != null) {
      item.setSelected(true);
    }
  }

  public final void setTheme(@NotNull ReadTheme theme) {
    Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
    this.theme = theme;
  }

  public final void setOnItemClickListener(@Nullable Function1<? super LangItem, Unit> listener) {
    this.onItemClickListener = listener;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public final Function1<LangItem, Unit> getOnItemClickListener() {
    // Narrows the stored wildcard type so onBindViewHolder can pass a LangItem to invoke.
    return (Function1<LangItem, Unit>) onItemClickListener;
  }

  public final void setItems(@NotNull List<LangItem> items) {
    Intrinsics.checkParameterIsNotNull(items, "items");
    // Replaces the rows rather than appending, so the list mirrors the last call.
    this.items.clear();
    this.items.addAll(items);
  }

  @Override
  public int getItemCount()
  {
    return this.items.size();
  }

  @NotNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
  {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_lang_item, parent, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "view");
    return new LangViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position)
  {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    final LangItem item = this.items.get(position);
    if (holder instanceof LangViewHolder) {
      ((LangViewHolder)holder).bind(item, theme);
      // A new listener is set on each bind because holders are recycled across positions. It
      // captures this position's item but reads the click listener at tap time, so a listener set
      // later still receives the tap.
      holder.itemView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View v)
        {
          Function1<LangItem, Unit> listener = LangAdapter.this.getOnItemClickListener();
          if (listener != null)
            listener.invoke(item);
        }
      });
    }
  }

  /**
   * Scans in list order and returns the first item with selected set. Returns null when none is
   * selected, for example when selectLanguage matched nothing.
   */
  @Nullable
  public final LangItem getSelectedItem()
  {
    Iterator<LangItem> iterator = this.items.iterator();
    LangItem item;

    do
    {
      if (!iterator.hasNext())
      {
        item = null;
        break;
      }

      item = iterator.next();
    }
    while (!item.isSelected());

    return item;
  }

  public static final class LangItem {
    @NotNull
    private final Language lang;
    /**
     * Mutable so selectLanguage can move the highlight without rebuilding the list.
     */
    private boolean selected;

    public LangItem(@NotNull Language lang, boolean selected) {
      super();
      Intrinsics.checkParameterIsNotNull(lang, "lang");
      this.lang = lang;
      this.selected = selected;
    }

    @NotNull
    public final Language getLang() {
      return this.lang;
    }

    public final void setSelected(boolean selected) {
      this.selected = selected;
    }

    public final boolean isSelected() {
      return this.selected;
    }
  }

  public static final class LangViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private HashMap<Integer, View> viewCache;
    @NotNull
    private final View containerView;

    public LangViewHolder(@NotNull View containerView) {
      super(containerView);
      this.containerView = containerView;
    }

    @NotNull
    @Override
    public View getContainerView() {
      return this.containerView;
    }

    public final void bind(@NotNull LangItem item, @NotNull ReadTheme themeColor) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      Intrinsics.checkParameterIsNotNull(themeColor, "themeColor");
      final TextView langText = (TextView)this.findViewByIdCached(R.id.langText);
      Intrinsics.checkExpressionValueIsNotNull(langText, "langText");
      // Shows the language's display name; the colour chosen below is what marks the selected row.
      langText.setText(item.getLang().displayName());
      if (item.isSelected()) {
        langText.setTextColor(themeColor.getIconLightColor());
      } else {
        langText.setTextColor(themeColor.getFontDarkColor());
      }
    }

    @Nullable
    public View findViewByIdCached(int id) {
      if (this.viewCache == null) {
        this.viewCache = new HashMap<>();
      }
      View view = this.viewCache.get(id);
      if (view == null) {
        View container = this.getContainerView();
        if (container == null) {
          return null;
        }
        view = container.findViewById(id);
        this.viewCache.put(id, view);
      }

      return view;
    }
  }
}
