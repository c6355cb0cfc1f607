/*
 * Shows a list of sample sentences, each stored as an HTML string and rendered as styled text in
 * its row. setItems replaces the string list and setTheme replaces the colours. Neither redraws,
 * so refresh must follow them. onBindViewHolder hands the string at each position and the current
 * theme to SampleViewHolder, which parses it with Html.fromHtml.
 */
package com.miretix.android.translate.page.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SampleAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  /**
   * Raw HTML strings in display order; setItems copies the caller's list into this one.
   */
  private final List<String> items;
  @NotNull
  private ReadTheme theme = ReadTheme.WhiteTheme;

  public SampleAdapter(@NotNull Context _context) {
    super();
    Intrinsics.checkParameterIsNotNull(_context, "_context");
    this.context = _context;
    this.items = new ArrayList<>();
    this.theme = ReadTheme.WhiteTheme;
  }

  public final void setTheme(@NotNull ReadTheme theme) {
    Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
    this.theme = theme;
  }

  /**
   * Redraws every row (after setItems or setTheme).
   */
  public final void refresh() {
    notifyDataSetChanged();
  }

  public final void setItems(@NotNull List<String> items) {
    Intrinsics.checkParameterIsNotNull(items, "items");
    this.items.clear();
    this.items.addAll(items);
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @NotNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_translate_sample, parent, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "view");
    return new SampleViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    // onCreateViewHolder only creates SampleViewHolder, so every holder bound here is one.
    String sample = this.items.get(position);
    if (holder instanceof SampleViewHolder) {
      ((SampleViewHolder) holder).bind(sample, this.theme);
    }
  }

  private static final class SampleViewHolder extends RecyclerView.ViewHolder
    implements LayoutContainer {
    private HashMap<Integer, View> viewCache;
    @NotNull
    private final View containerView;

    public SampleViewHolder(@NotNull View containerView) {
      super(containerView);
      this.containerView = containerView;
    }

    @NotNull
    @Override
    public View getContainerView() {
      return this.containerView;
    }

    public final void bind(@NotNull String item, @NotNull ReadTheme themeColor) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      Intrinsics.checkParameterIsNotNull(themeColor, "themeColor");
      // Markup in the item becomes spans, so for example <b>run</b> fast shows run in bold.
      Spanned spanned = Html.fromHtml(item);
      TextView sampleText = (TextView) this.findViewByIdCached(R.id.sampleText);
      Intrinsics.checkExpressionValueIsNotNull(sampleText, "sampleText");
      // The text is set first and then coloured with the theme's dark font colour.
      sampleText.setText(spanned);
      ((TextView) this.findViewByIdCached(R.id.sampleText)).setTextColor(themeColor.getFontDarkColor());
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
