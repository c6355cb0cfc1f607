/*
 * Shows one row per meaning of a simple translation: the meaning's title, and up to four of its
 * translation texts joined by commas. setItems does the work up front, turning each Simple.Meaning
 * into a SimpleItem with the joined string. Binding then only copies two strings into two text
 * views coloured from the current theme. setItems and setTheme do not notify the RecyclerView, so
 * the caller must refresh the list after them.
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

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import app.json2.Simple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SimpleTranslationAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private final Context context;
  /**
   * Prepared rows, one per meaning in input order, rebuilt on each setItems.
   */
  private final List<SimpleItem> items;
  @NotNull
  private ReadTheme theme = ReadTheme.WhiteTheme;

  public SimpleTranslationAdapter(@NotNull Context _context)
  {
    this.context = _context;
    this.items = new ArrayList<>();
    this.theme = ReadTheme.WhiteTheme;
  }

  public final void setTheme(@NotNull ReadTheme theme)
  {
    Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
    this.theme = theme;
  }

  public final void setItems(@NotNull List<Simple.Meaning> items)
  {
    Intrinsics.checkParameterIsNotNull(items, "items");
    this.items.clear();

    for (Simple.Meaning meaning : items)
    {
      // Only the first four translations are shown, joined with commas
      List<Simple.SimpleTranslationItem> translations;
      // With five translations a, b, c, d and e, only a to d are kept; with three, all three are
      // kept.
      if (meaning.getTranslations().size() >= 4)
      {
        // subList is a view over the meaning's own list; it is read immediately below and not
        // kept.
        translations = meaning.getTranslations().subList(0, 4);
      }
      else
      {
        translations = meaning.getTranslations();
      }

      // Pre-sized to the translation count, which is at most four here.
      List<String> words = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(translations, 10));
      for (Simple.SimpleTranslationItem translationItem : translations)
      {
        words.add(translationItem.getText());
      }

      // Joins with a bare comma and no space: texts a, b, c and d become a,b,c,d, and a single
      // translation is used as is. A meaning with no translations throws
      // UnsupportedOperationException, after the meanings before it have already been added to
      // items.
      Iterator<String> iterator = words.iterator();
      if (!iterator.hasNext())
        throw new UnsupportedOperationException("Empty collection can't be reduced.");

      String translation = iterator.next();
      while (iterator.hasNext())
      {
        String word = iterator.next();
        translation = translation + "," + word;
      }

      this.items.add(new SimpleItem(meaning.getTitle(), translation));
    }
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
    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_translate_simple_trans, parent, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "view");
    return new SimpleViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position)
  {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    SimpleItem simpleItem = this.items.get(position);
    if (holder instanceof SimpleViewHolder)
      ((SimpleViewHolder)holder).bind(simpleItem, this.theme);
  }

  /**
   * One prepared row: the meaning title and its already joined translation string.
   */
  private static final class SimpleItem
  {
    @NotNull
    private final String title;
    @NotNull
    private final String translation;

    public SimpleItem(@NotNull String title, @NotNull String translation)
    {
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(translation, "translation");
      this.title = title;
      this.translation = translation;
    }

    @NotNull
    public final String getTitle()
    {
      return this.title;
    }

    @NotNull
    public final String getTranslation()
    {
      return this.translation;
    }
  }

  private static final class SimpleViewHolder
    extends RecyclerView.ViewHolder
    implements LayoutContainer
  {
    private HashMap<Integer, View> viewCache;
    @NotNull
    private final View containerView;

    public SimpleViewHolder(@NotNull View containerView) {
      super(containerView);
      this.containerView = containerView;
    }

    @NotNull
    @Override
    public View getContainerView()
    {
      return this.containerView;
    }

    /**
     * The title goes to meanText in the dark font colour, and the joined translations go to
     * othersText in the icon font colour.
     */
    public final void bind(@NotNull SimpleItem item, @NotNull ReadTheme themeColor)
    {
      Intrinsics.checkParameterIsNotNull(item, "item");
      Intrinsics.checkParameterIsNotNull(themeColor, "themeColor");
      ((TextView)this.findViewByIdCached(R.id.meanText)).setTextColor(themeColor.getFontDarkColor());
      TextView meanText = (TextView)this.findViewByIdCached(R.id.meanText);
      Intrinsics.checkExpressionValueIsNotNull(meanText, "meanText");
      meanText.setText(item.getTitle());
      ((TextView)this.findViewByIdCached(R.id.othersText)).setTextColor(themeColor.getIconFontColor());
      TextView othersText = (TextView)this.findViewByIdCached(R.id.othersText);
      Intrinsics.checkExpressionValueIsNotNull(othersText, "othersText");
      othersText.setText(item.getTranslation());
    }

    @Nullable
    public View findViewByIdCached(int id)
    {
      if (this.viewCache == null)
        this.viewCache = new HashMap<>();

      View view = this.viewCache.get(id);
      if (view == null) {
        View container = this.getContainerView();
        if (container == null)
          return null;

        view = container.findViewById(id);
        this.viewCache.put(id, view);
      }
      return view;
    }
  }
}
