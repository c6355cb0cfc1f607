/*
 * Supplies a two-page pager: position 0 is a table-of-contents fragment and position 1 is a mark
 * fragment. Both are created once in the constructor, and each getItem call returns the same
 * instances.
 */
package com.miretix.app.reader.read.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.miretix.app.reader.read.MarkFragment;
import com.miretix.app.reader.read.TocFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReadTabsAdapter extends FragmentPagerAdapter {
   private final TocFragment tocFragment;
   private final MarkFragment markFragment;

   static {
      new ReadTabsAdapter.Companion(null);
   }

   public Fragment getItem(int position) {
      Object fragment;
      switch(position) {
      case 0:
         fragment = this.tocFragment;
         break;
      case 1:
         fragment = this.markFragment;
         break;
      default:
         // Any position other than 0 or 1 throws a plain Exception carrying the position, passed
         // through sneakyThrow so that getItem need not declare it.
         throw sneakyThrow(new Exception("out of index : " + position));
      }

      return (Fragment)fragment;
   }

   public int getCount() {
      return 2;
   }

   public ReadTabsAdapter(FragmentManager fragmentManager) {
      // Behavior flag 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen is
      // moved to the resumed state.
      super(fragmentManager, 1);
      Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
      this.tocFragment = new TocFragment();
      this.markFragment = new MarkFragment();
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
