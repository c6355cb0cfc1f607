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
    * While scrollEnabled is false, b() and a() both report false; otherwise LinearLayoutManager
    * decides. Scrolling starts enabled.
    */
   @Override
   public boolean b() {
      return !this.scrollEnabled ? false : super.b();
   }

   @Override
   public boolean a() {
      return !this.scrollEnabled ? false : super.a();
   }
}
