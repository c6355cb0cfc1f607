/*
 * Row holder for a folder entry in a RecyclerView. Factory.create inflates layout_folder_dir_item
 * into a holder, and setName shows the folder name in dirNameText. Lookups by id go through
 * _$_findViewCache, so each view is searched for once per holder and reused when the holder is
 * recycled and bound again.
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

public final class FolderDirHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   public static final FolderDirHolder.Factory Factory = new FolderDirHolder.Factory(null);
   /**
    * Built on the first lookup, and maps a view id to the view found for it.
    */
   private HashMap _$_findViewCache;
   private final View containerView;

   public FolderDirHolder(View containerView) {
      super(containerView);
      Intrinsics.checkParameterIsNotNull(containerView, "containerView");
      this.containerView = containerView;
   }

   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(id);
      View view = cached;
      // On a miss the container is searched and the result is stored. A stored null still misses,
      // so an absent id is searched on every call.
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
      // Throws IllegalStateException when dirNameText is not in the inflated layout.
      Intrinsics.checkExpressionValueIsNotNull(view, "dirNameText");
      view.setText((CharSequence)name);
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      public final FolderDirHolder create(Context context, ViewGroup parent) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(parent, "parent");
         // With attachToRoot false the parent provides layout params only, and the RecyclerView
         // attaches the row when it shows it.
         View view = LayoutInflater.from(context).inflate(R.layout.layout_folder_dir_item, parent, false);
         Intrinsics.checkExpressionValueIsNotNull(view, "view");
         return new FolderDirHolder(view);
      }
   }
}
