/*
 * Shows a list of Annotation marks in a RecyclerView, with one inflated layout_mark_item row per
 * entry. The adapter keeps its own copy of the list, filled by setItems. onBindViewHolder passes
 * each row's Annotation and the current ReadTheme to MarkViewHolder.bind, which colors the icon
 * and text and fills in the text, date and page. Click and long-click callbacks are stored as
 * fields and read only when a row is tapped, so replacing them also affects rows already on
 * screen.
 */
package com.miretix.app.reader.read.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.read.model.Annotation;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private final Context context;
   private final List<Annotation> items;
   /**
    * Starts as WhiteTheme; a change only affects rows bound afterwards, since setTheme makes no
    * notify call.
    */
   private ReadTheme theme;
   private Function1<? super Annotation, Unit> onItemClickListener;
   private Function1<? super Annotation, Unit> onItemLongClickListener;

   public final ReadTheme getTheme() {
      return this.theme;
   }

   public final void setTheme(ReadTheme theme) {
      Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
      this.theme = theme;
   }

   public final void setOnItemClickListener(Function1<? super Annotation, Unit> listener) {
      this.onItemClickListener = listener;
   }

   public final void setOnItemLongClickListener(Function1<? super Annotation, Unit> listener) {
      this.onItemLongClickListener = listener;
   }

   /**
    * Copies the entries into the adapter's own list, so later changes to datas do not reach it; no
    * notify call is made here, so rows refresh only when the adapter is next notified.
    */
   public final void setItems(List<Annotation> datas) {
      Intrinsics.checkParameterIsNotNull(datas, "datas");
      this.items.clear();
      this.items.addAll(datas);
   }

   public int getItemCount() {
      return this.items.size();
   }

   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View view = inflater.inflate(R.layout.layout_mark_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      return (RecyclerView.ViewHolder)(new MarkAdapter.MarkViewHolder(view));
   }

   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      // data is captured by the listeners below, so a tap reports the Annotation that was at this
      // position when the row was last bound.
      final Annotation data = this.items.get(position);
      if (holder instanceof MarkAdapter.MarkViewHolder) {
         ((MarkAdapter.MarkViewHolder)holder).bind(data, this.theme);
      }

      // Listeners are set again on every bind because recycled rows move to new positions; each
      // bind replaces the old listener with one tied to the new Annotation.
      holder.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View it) {
            // Fetched at tap time rather than at bind time, so a listener set after binding is
            // still used; with a null listener the tap does nothing.
            Function1<Annotation, Unit> listener = MarkAdapter.this.getOnItemClickListener();
            if (listener != null) {
               listener.invoke(data);
            }

         }
      }));
      holder.itemView.setOnLongClickListener((View.OnLongClickListener)(new View.OnLongClickListener() {
         public final boolean onLongClick(View it) {
            Function1<Annotation, Unit> listener = MarkAdapter.this.getOnItemLongClickListener();
            if (listener != null) {
               listener.invoke(data);
            }

            // Returning true consumes the long press, so Android does not also deliver a normal
            // click for the same gesture.
            return true;
         }
      }));
   }

   @SuppressWarnings("unchecked")
   public final Function1<Annotation, Unit> getOnItemClickListener() {
      return (Function1<Annotation, Unit>)this.onItemClickListener;
   }

   @SuppressWarnings("unchecked")
   public final Function1<Annotation, Unit> getOnItemLongClickListener() {
      return (Function1<Annotation, Unit>)this.onItemLongClickListener;
   }

   public MarkAdapter(Context _context) {
      super();
      Intrinsics.checkParameterIsNotNull(_context, "_context");
      this.context = _context;
      this.items = new ArrayList<>();
      this.theme = ReadTheme.WhiteTheme;
   }

   public static final class MarkViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
      /**
       * Created on the first lookup; maps view ids to the views found under containerView, so each
       * successful findViewById runs once per holder.
       */
      private HashMap<Integer, View> viewCache;
      private final View containerView;

      /**
       * Returns the cached view for viewId and searches containerView only on a miss; a search
       * that finds nothing stores null, so it is repeated on the next call.
       */
      public View findCachedViewById(int viewId) {
         if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
         }

         View view = this.viewCache.get(viewId);
         if (view == null) {
            View container = this.getContainerView();
            if (container == null) {
               return null;
            }

            view = container.findViewById(viewId);
            this.viewCache.put(viewId, view);
         }

         return view;
      }

      /**
       * Reaches imgMark, textDetail, textDate and textPage through the cache; the icon is tinted
       * with the theme's light icon color and the detail text uses getIconFontColor.
       */
      public final void bind(Annotation data, ReadTheme color) {
         Intrinsics.checkParameterIsNotNull(data, "data");
         Intrinsics.checkParameterIsNotNull(color, "color");
         ((ImageView)this.findCachedViewById(R.id.imgMark)).setColorFilter(color.getIconLightColor());
         ((TextView)this.findCachedViewById(R.id.textDetail)).setTextColor(color.getIconFontColor());
         TextView textView = (TextView)this.findCachedViewById(R.id.textDetail);
         Intrinsics.checkExpressionValueIsNotNull(textView, "textDetail");
         textView.setText((CharSequence)data.getText());
         textView = (TextView)this.findCachedViewById(R.id.textDate);
         Intrinsics.checkExpressionValueIsNotNull(textView, "textDate");
         textView.setText((CharSequence)data.getDateText());
         textView = (TextView)this.findCachedViewById(R.id.textPage);
         Intrinsics.checkExpressionValueIsNotNull(textView, "textPage");
         // Shown one-based, like the menu's "n/N".
         textView.setText((CharSequence)String.valueOf(data.getPageInfo().getPageIndex() + 1));
      }

      public View getContainerView() {
         return this.containerView;
      }

      public MarkViewHolder(View containerView) {
         super(containerView);
         this.containerView = containerView;
      }
   }
}
