/*
 * Flattens a list of explanation definitions into one scrolling list: each definition's title is a
 * header row, followed by one description row per explanation. setItems builds the flat ListItem
 * list, and getItemViewType tells headers (0) from descriptions (1). onCreateViewHolder and
 * onBindViewHolder then pick TitleViewHolder or DescriptionViewHolder from that type. Rows are
 * coloured from the current ReadTheme, which starts as WhiteTheme. Neither setItems nor setTheme
 * notifies the RecyclerView, so callers must call refresh afterwards.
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

import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import app.json2.Explanation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ExplanationAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private final Context context;
  /**
   * Flat row list in display order, rebuilt from scratch on each setItems.
   */
  private final List<ListItem> items;
  @NotNull
  private ReadTheme theme = ReadTheme.WhiteTheme;

  public ExplanationAdapter(@NotNull Context _context)
  {
    this.context = _context;
    this.items = new ArrayList<>();
  }

  public final void setTheme(@NotNull ReadTheme theme)
  {
    Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
    this.theme = theme;
  }

  /**
   * Redraws every row (after setItems or setTheme).
   */
  public final void refresh()
  {
    notifyDataSetChanged();
  }

  /**
   * Example: two definitions with two and one explanations give five rows: header, description,
   * description, header, description. The previous rows are cleared first, so repeated calls do
   * not accumulate.
   */
  public final void setItems(@NotNull List<Explanation.Definition> items)
  {
    Intrinsics.checkParameterIsNotNull(items, "items");
    this.items.clear();

    for (Explanation.Definition definition : items)
    {
      // Header rows carry the definition title and no explanation item.
      this.items.add(new ListItem(true, definition.getTitle(), null));

      // Description rows carry an empty title; only their explanation item is used when binding.
      for (Explanation.ExplanationItem explanationItem : definition.getExplanations())
        this.items.add(new ListItem(false, "", explanationItem));
    }
  }

  @Override
  public int getItemCount()
  {
    return this.items.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    // Headers map to type 0 and every other row to 1; onCreateViewHolder relies on exactly these
    // values.
    return !this.items.get(position).isHeader() ? 1 : 0;
  }

  @NotNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
  {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // Type 0 inflates the title layout; any other type falls through to the description layout.
    if (viewType == 0)
    {
      View view = LayoutInflater.from(this.context).inflate(R.layout.layout_translate_title_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      return new TitleViewHolder(view);
    }

    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_translate_discript_item, parent, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "view");
    return new DescriptionViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position)
  {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    ListItem listItem = this.items.get(position);
    // The holder class decides how a row is bound. A description row is bound only when it has an
    // explanation item, which setItems supplies for non-header rows.
    if (holder instanceof TitleViewHolder)
      ((TitleViewHolder)holder).bind(listItem.getTitle(), this.theme);

    if ((holder instanceof DescriptionViewHolder) && listItem.getItem() != null)
      ((DescriptionViewHolder)holder).bind(listItem.getItem(), this.theme);
  }

  /**
   * One row of the flat list: either a header with a title, or a description holding an
   * explanation item.
   */
  private static final class ListItem
  {
    private final boolean header;
    @NotNull
    private final String title;
    @Nullable
    private final Explanation.ExplanationItem item;

    public ListItem(boolean header, @NotNull String title, @Nullable Explanation.ExplanationItem item)
    {
      Intrinsics.checkParameterIsNotNull(title, "title");
      this.header = header;
      this.title = title;
      this.item = item;
    }

    @Nullable
    public final Explanation.ExplanationItem getItem()
    {
      return this.item;
    }

    @NotNull
    public final String getTitle()
    {
      return this.title;
    }

    public final boolean isHeader()
    {
      return this.header;
    }
  }

  private static final class TitleViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleText;

    public TitleViewHolder(@NotNull View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.titleText);
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.titleText)");
      this.titleText = (TextView)view;
    }

    public final void bind(@NotNull String title, @NotNull ReadTheme themeColor) {
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(themeColor, "themeColor");
      this.titleText.setText(title);
      // Titles use the theme's icon-light colour.
      this.titleText.setTextColor(themeColor.getIconLightColor());
    }
  }

  private static final class DescriptionViewHolder
    extends RecyclerView.ViewHolder
    implements LayoutContainer
  {
    /**
     * Per-holder cache of child views by id. Holders are reused across rows, so a child is
     * normally searched for once per holder.
     */
    private HashMap<Integer, View> viewCache;
    @NotNull
    private final View containerView;

    public DescriptionViewHolder(@NotNull View containerView) {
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
     * Description text uses the theme's dark font colour and the sample uses the icon font colour.
     * The sample is wrapped in double quotes, so a sample of run fast shows as "run fast".
     */
    public final void bind(@NotNull Explanation.ExplanationItem item, @NotNull ReadTheme themeColor)
    {
      Intrinsics.checkParameterIsNotNull(item, "item");
      Intrinsics.checkParameterIsNotNull(themeColor, "themeColor");
      ((TextView)this.findViewByIdCached(R.id.discriptText)).setTextColor(themeColor.getFontDarkColor());
      TextView discriptText = (TextView)this.findViewByIdCached(R.id.discriptText);
      Intrinsics.checkExpressionValueIsNotNull(discriptText, "discriptText");
      discriptText.setText(item.getDescription());
      ((TextView)this.findViewByIdCached(R.id.sampleText)).setTextColor(themeColor.getIconFontColor());
      TextView sampleText = (TextView)this.findViewByIdCached(R.id.sampleText);
      Intrinsics.checkExpressionValueIsNotNull(sampleText, "sampleText");
      sampleText.setText("\"" + item.getSample() + "\"");
    }

    /**
     * Returns the cached child for the id, or looks it up under the container view and stores the
     * result for later binds.
     */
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
