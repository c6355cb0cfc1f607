/*
 * Binds one table-of-contents row: it shows or hides the expand arrow, colors the title by
 * selection and theme, indents the row by tree depth, and sends taps back to the TocAdapter's
 * listener. Views are found through a lazily filled id-to-view cache. The dp conversion and the
 * toast check go through ToastHost helpers with this holder as host.
 */
package com.miretix.app.reader.read.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;
import app.util.ToastHost;

import java.util.HashMap;

public final class TocViewHolder extends RecyclerView.ViewHolder implements LayoutContainer, ToastHost {
   private HashMap<Integer, View> viewCache;
   private final Context context;
   private final View containerView;
   private final TocAdapter.TocItemListener listener;

   /**
    * Searches containerView only on a cache miss; a search that finds nothing caches null and is
    * repeated on the next call.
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

   public Context getContext() {
      return this.context;
   }

   /**
    * Delegates to the ToastHost helper with this holder as the host.
    */
   public boolean isToastEnabled() {
      return ToastHost.ToastHostHelper.isNetworkAvailable(this);
   }

   public Context getHostContext() {
      return this.context;
   }

   public int dpToPx(int dp) {
      return ToastHost.ToastHostHelper.dpToPx(this, dp);
   }

   public View getContainerView() {
      return this.containerView;
   }

   public final void bind(final TocAdapter.TocItem item, ReadTheme color) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      Intrinsics.checkParameterIsNotNull(color, "color");
      ImageView expandView;
      int resource;
      if (item.hasChild()) {
         ImageView imageExpand = (ImageView)this.findCachedViewById(R.id.imageExpand);
         Intrinsics.checkExpressionValueIsNotNull(imageExpand, "imageExpand");
         // 0 is View.VISIBLE; the arrow uses ic_arrow_drop_down while children are shown and
         // ic_arrow_drop_up while they are collapsed.
         imageExpand.setVisibility(0);
         if (item.isChildExpanded()) {
            expandView = (ImageView)this.findCachedViewById(R.id.imageExpand);
            resource = R.drawable.ic_arrow_drop_down;
         } else {
            expandView = (ImageView)this.findCachedViewById(R.id.imageExpand);
            resource = R.drawable.ic_arrow_drop_up;
         }

         expandView.setImageResource(resource);
      } else {
         ImageView imageExpand = (ImageView)this.findCachedViewById(R.id.imageExpand);
         Intrinsics.checkExpressionValueIsNotNull(imageExpand, "imageExpand");
         expandView = imageExpand;
         // 4 is View.INVISIBLE, which keeps the arrow's space, so leaf titles line up with sibling
         // rows that show an arrow.
         expandView.setVisibility(4);
      }

      ((ImageView)this.findCachedViewById(R.id.imageExpand)).setColorFilter(color.getIconColor());
      TextView nameView;
      // Selected rows, which are those in the current section, use the theme's light icon color;
      // other rows use its dark font color.
      if (item.isSelect()) {
         nameView = (TextView)this.findCachedViewById(R.id.textName);
         resource = color.getIconLightColor();
      } else {
         nameView = (TextView)this.findCachedViewById(R.id.textName);
         resource = color.getFontDarkColor();
      }

      nameView.setTextColor(resource);
      // Indents 5 dp per level: a level 2 row gets 10 dp of left padding converted to pixels, and
      // a top-level row gets none. The other three sides are set to 0.
      int paddingLeft = item.getLevel() * this.dpToPx(5);
      this.itemView.setPadding(paddingLeft, 0, 0, 0);
      TextView textName = (TextView)this.findCachedViewById(R.id.textName);
      Intrinsics.checkExpressionValueIsNotNull(textName, "textName");
      textName.setText((CharSequence)item.getText());
      ((TextView)this.findCachedViewById(R.id.textName)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View it) {
            // item is captured on each bind, so after the row is recycled a tap reports the item
            // most recently bound here.
            listener.onItemClick(item);
         }
      }));
      ((ImageView)this.findCachedViewById(R.id.imageExpand)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View v) {
            // Leaf rows send no expand event, so onExpandClick only ever receives items that have
            // children.
            if (item.hasChild()) {
               listener.onExpandClick(item);
            }

         }
      }));
   }

   public TocViewHolder(Context context, View containerView, TocAdapter.TocItemListener clickListener) {
      super(containerView);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(clickListener, "clickListener");
      this.context = context;
      this.containerView = containerView;
      this.listener = clickListener;
   }
}
