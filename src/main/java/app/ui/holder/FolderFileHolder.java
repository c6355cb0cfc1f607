/*
 * Row holder for a file entry in a RecyclerView. Factory.create inflates layout_folder_file_item,
 * and bind fills the name, size, date and type label from a FileDetail and colors the type badge
 * with FileTypes.getTypeColor. Views are found once by id and cached in _$_findViewCache, so
 * binding a recycled holder again reuses them.
 */
package app.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.book.format.FileDetail;
import app.book.format.FileTypes;

import com.miretix.reader.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;

public final class FolderFileHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   public static final FolderFileHolder.Factory Factory = new FolderFileHolder.Factory(null);
   /**
    * Lazily created map from view id to the view found for it.
    */
   private HashMap _$_findViewCache;
   private final View containerView;

   public FolderFileHolder(View containerView) {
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
      // A cached null is treated as a miss, so an id missing from the layout is searched again on
      // every call.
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

   /**
    * Overwrites all four texts on every call, so a recycled row keeps no values from the file it
    * showed before. A missing view id makes the matching not-null check throw
    * IllegalStateException.
    */
   public final void bind(FileDetail file) {
      Intrinsics.checkParameterIsNotNull(file, "file");
      TextView text = (TextView)this._$_findCachedViewById(R.id.nameText);
      Intrinsics.checkExpressionValueIsNotNull(text, "nameText");
      text.setText((CharSequence)file.getName());
      text = (TextView)this._$_findCachedViewById(R.id.sizeText);
      Intrinsics.checkExpressionValueIsNotNull(text, "sizeText");
      text.setText((CharSequence)file.getSizeText());
      text = (TextView)this._$_findCachedViewById(R.id.dateText);
      Intrinsics.checkExpressionValueIsNotNull(text, "dateText");
      text.setText((CharSequence)file.getDateText());
      text = (TextView)this._$_findCachedViewById(R.id.textType);
      Intrinsics.checkExpressionValueIsNotNull(text, "textType");
      // The label and the badge color below both come from the same getType value, so text and
      // tint always agree.
      text.setText((CharSequence)file.getType().label());
      // Only a GradientDrawable background is tinted with the type color. Any other background
      // keeps its own color. Rows inflated from one layout share the drawable's state until it
      // is mutated, so each row mutates its own before the tint.
      View typeBackground = this._$_findCachedViewById(R.id.imgTypeBg);
      Intrinsics.checkExpressionValueIsNotNull(typeBackground, "imgTypeBg");
      Drawable background = typeBackground.getBackground();
      if (background != null && background instanceof GradientDrawable) {
         ((GradientDrawable)background.mutate()).setColor(FileTypes.getTypeColor(file.getType()));
      }

   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }

   public static final class Factory {
      private Factory() {
      }

      public Factory(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Inflates with attachToRoot false, so the parent supplies only layout params and the
       * RecyclerView attaches the row.
       */
      public final FolderFileHolder create(Context context, ViewGroup parent) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(parent, "parent");
         View view = LayoutInflater.from(context).inflate(R.layout.layout_folder_file_item, parent, false);
         Intrinsics.checkExpressionValueIsNotNull(view, "view");
         return new FolderFileHolder(view);
      }
   }
}
