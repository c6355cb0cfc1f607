/*
 * Row holder for a book-directory item in a RecyclerView. Factory.create inflates
 * layout_book_dir_item and wraps the view, and setName writes the name into its dirNameText view.
 * Each view is found by id once and then served from _$_findViewCache, so repeated binds on a
 * recycled holder skip findViewById.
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

public final class BookDirHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   public static final BookDirHolder.Factory Factory = new BookDirHolder.Factory(null);
   /**
    * Created on the first lookup and keyed by view id.
    */
   private HashMap _$_findViewCache;
   private final View containerView;

   public BookDirHolder(View containerView) {
      super(containerView);
      Intrinsics.checkParameterIsNotNull(containerView, "containerView");
      this.containerView = containerView;
   }

   /**
    * A cached null counts as a miss, so an id absent from the layout is searched again on every
    * call.
    */
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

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

   public final void setName(String name) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      TextView view = (TextView)this._$_findCachedViewById(R.id.dirNameText);
      // Throws IllegalStateException if the layout has no dirNameText, because the lookup then
      // returns null.
      Intrinsics.checkExpressionValueIsNotNull(view, "dirNameText");
      view.setText((CharSequence)name);
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final BookDirHolder create(Context context, ViewGroup parent) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(parent, "parent");
         // Passing the parent with attachToRoot false applies the XML layout params while leaving
         // attachment to the RecyclerView.
         View view = LayoutInflater.from(context).inflate(R.layout.layout_book_dir_item, parent, false);
         Intrinsics.checkExpressionValueIsNotNull(view, "view");
         return new BookDirHolder(view);
      }
   }
}
