/*
 * Row holder for a loading item in a RecyclerView. Factory.create inflates layout_book_load_item
 * and wraps the view, and setMessage writes the given text into loadText. Views are found by id
 * once and then served from _$_findViewCache, so rebinding a recycled holder skips findViewById.
 */
package app.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;

public final class BookLoadHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   public static final BookLoadHolder.Factory Factory = new BookLoadHolder.Factory(null);
   /**
    * Allocated lazily on the first lookup and keyed by view id.
    */
   private HashMap _$_findViewCache;
   private final View containerView;

   public BookLoadHolder(View containerView) {
      super(containerView);
      Intrinsics.checkParameterIsNotNull(containerView, "containerView");
      this.containerView = containerView;
   }

   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      // A null result is stored, but it is treated as a miss on the next call, so a missing id is
      // searched again each time.
      View cached = (View)this._$_findViewCache.get(id);
      View view = cached;
      if (cached == null) {
         View container = this.getContainerView();
         if (container == null) {
            view = null;
         } else {
            view = container.findViewById(id);
            this._$_findViewCache.put(id, view);
         }
      }

      return view;
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }

   public final void setMessage(String name) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      TextView view = (TextView)this._$_findCachedViewById(R.id.loadText);
      // Throws IllegalStateException when the layout lacks loadText, because the lookup then
      // yields null.
      Intrinsics.checkExpressionValueIsNotNull(view, "loadText");
      view.setText((CharSequence)name);
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final BookLoadHolder create(Context context, ViewGroup parent) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(parent, "parent");
         // attachToRoot is false: the parent only supplies layout params, and the RecyclerView
         // attaches the row itself.
         View view = LayoutInflater.from(context).inflate(R.layout.layout_book_load_item, parent, false);
         Intrinsics.checkExpressionValueIsNotNull(view, "view");
         return new BookLoadHolder(view);
      }
   }
}
