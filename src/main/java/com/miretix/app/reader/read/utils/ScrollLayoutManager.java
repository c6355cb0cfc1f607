package com.miretix.app.reader.read.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class ScrollLayoutManager extends LinearLayoutManager {
   private boolean scrollEnabled;

   public ScrollLayoutManager(Context context) {
      super(context);
      this.scrollEnabled = true;
   }

   public final void setScrollEnabled(boolean enabled) {
      this.scrollEnabled = enabled;
   }

   /**
    * While scrollEnabled is false, both canScroll methods report false; otherwise LinearLayoutManager
    * decides. Scrolling starts enabled.
    */
   @Override
   public boolean canScrollVertically() {
      return !this.scrollEnabled ? false : super.canScrollVertically();
   }

   @Override
   public boolean canScrollHorizontally() {
      return !this.scrollEnabled ? false : super.canScrollHorizontally();
   }

   /**
    * The adapter position of the first row shown (the page being read).
    */
   public final int getCurrentPosition() {
      return findFirstVisibleItemPosition();
   }
}
