/*
 * Flattens a tree of Chapter entries into a table-of-contents list and shows the rows that are
 * currently visible. setTocData walks the tree depth-first into items, where each TocItem records
 * its own position, its parent's position and its depth. filterVisibleItems then copies the
 * visible items, in order, into visibleItems, which is the list the RecyclerView counts and binds.
 * Expand taps from TocViewHolder come back through itemListener, which toggles a subtree's
 * visibility and rebuilds visibleItems. setCurrentPage marks the rows whose section matches the
 * page being read, and row taps forward the item's PageInfo to the page click listener.
 */
package com.miretix.app.reader.read.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.Section;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.IntRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class TocAdapter extends RecyclerView.Adapter<TocViewHolder> {
   private final Context context;
   /**
    * Full flattened tree; after setTocData, items.get(i).getIndex() == i holds, and onExpandClick
    * relies on this to look items up by index.
    */
   private final List<TocAdapter.TocItem> items;
   /**
    * The items whose visible flag is set, in the same depth-first order; the positions passed to
    * onBindViewHolder index this list, not items.
    */
   private final List<TocAdapter.TocItem> visibleItems;
   private ReadTheme theme;
   private Function1<? super PageInfo, Unit> onPageClickListener;
   /**
    * Section index of the PageInfo last passed to setCurrentPage, or -1 before the first call; it
    * is compared with section indexes, not page indexes.
    */
   private int currentPage;
   private final TocAdapter.TocItemListener itemListener;

   public TocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      LayoutInflater inflater = LayoutInflater.from(this.context);
      View view = inflater.inflate(R.layout.layout_toc_item, parent, false);
      Context holderContext = this.context;
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      return new TocViewHolder(holderContext, view, this.itemListener);
   }

   /**
    * Rebuilds visibleItems from items on every call instead of patching it, so it must run after
    * any change to visible flags or to items.
    */
   private final void filterVisibleItems() {
      Iterable<TocAdapter.TocItem> source = this.items;
      Collection<TocAdapter.TocItem> destination = new ArrayList<>();
      TocAdapter.TocItem item;
      Iterator<TocAdapter.TocItem> iterator = source.iterator();

      while(iterator.hasNext()) {
         item = iterator.next();
         if (item.getVisible()) {
            destination.add(item);
         }
      }

      this.visibleItems.clear();
      this.visibleItems.addAll(destination);
   }

   public int getItemCount() {
      return this.visibleItems.size();
   }

   public final ReadTheme getTheme() {
      return this.theme;
   }

   public final void setTheme(ReadTheme theme) {
      Intrinsics.checkParameterIsNotNull(theme, "<set-?>");
      this.theme = theme;
   }

   public final void setOnPageClickListener(Function1<? super PageInfo, Unit> listener) {
      this.onPageClickListener = listener;
   }

   public void onBindViewHolder(TocViewHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      TocAdapter.TocItem item = this.visibleItems.get(position);
      holder.bind(item, this.theme);
   }

   public final void setCurrentPage(PageInfo pageInfo) {
      Intrinsics.checkParameterIsNotNull(pageInfo, "pageInfo");
      // Nothing happens while the page stays in the same section, so turning pages within one
      // section causes no rebind.
      if (this.currentPage != pageInfo.getSectionIndex()) {
         this.currentPage = pageInfo.getSectionIndex();
         // With no items loaded yet, only currentPage is updated; setTocData later uses it to
         // preselect matching rows.
         if (!this.items.isEmpty()) {
            Iterator<TocAdapter.TocItem> iterator = this.items.iterator();

            while(iterator.hasNext()) {
               TocAdapter.TocItem item = iterator.next();
               item.setSelected(false);
            }

            // Every item whose section index equals the new one is selected, so a section reached
            // by several entries highlights all of them.
            Iterable<TocAdapter.TocItem> source = this.items;
            Collection<TocAdapter.TocItem> matching = new ArrayList<>();
            Iterator<TocAdapter.TocItem> sourceIterator = source.iterator();

            while(sourceIterator.hasNext()) {
               TocAdapter.TocItem candidate = sourceIterator.next();
               boolean inSection = candidate.getSection().getSectionIndex() == pageInfo.getSectionIndex();
               if (inSection) {
                  matching.add(candidate);
               }
            }

            Iterator<TocAdapter.TocItem> matchingIterator = matching.iterator();

            while(matchingIterator.hasNext()) {
               TocAdapter.TocItem it = matchingIterator.next();
               it.setSelected(true);
            }

            this.filterVisibleItems();
            // A full refresh is used because the selection can move anywhere in the list.
            this.notifyDataSetChanged();
         }
      }
   }

   /**
    * Sets visibility for every descendant of the item at index parent, not just direct children.
    * Deeper levels get the same flag, except that expanding leaves the children of a collapsed
    * descendant hidden; childExpend flags are left as they were.
    */
   private final void setChildrenExpanded(int parent, boolean expanded) {
      Iterable<TocAdapter.TocItem> source = this.items;
      Collection<TocAdapter.TocItem> children = new ArrayList<>();
      Iterator<TocAdapter.TocItem> iterator = source.iterator();

      while(iterator.hasNext()) {
         TocAdapter.TocItem it = iterator.next();
         if (it.getParent() == parent) {
            children.add(it);
         }
      }

      Iterator<TocAdapter.TocItem> childIterator = children.iterator();

      while(childIterator.hasNext()) {
         TocAdapter.TocItem child = childIterator.next();
         // When collapsing, the method recurses into every descendant and hides it; when
         // expanding, it recurses only below children whose own childExpend is true. Example: A at
         // index 0 has child A1 at index 1, and A1 has child A1a at index 2. Collapsing A hides A1
         // and A1a. If A1 is itself collapsed, expanding A shows A1 but leaves A1a hidden.
         if (child.hasChild() && (!expanded || child.isChildExpanded())) {
            this.setChildrenExpanded(child.getIndex(), expanded);
         }

         child.setVisible(expanded);
      }

   }

   public final void setTocData(List<Chapter> datas) {
      Intrinsics.checkParameterIsNotNull(datas, "datas");
      final List<TocAdapter.TocItem> itemsList = new ArrayList<>();
      // Shared counter for the recursive collector. It starts at -1 and each call increments it
      // before building its item, so the first item gets index 0 and numbering follows depth-first
      // order.
      final IntRef index = new IntRef();
      index.element = -1;
      // Flattens the chapter tree depth-first into TocItems.
      final Function3 collector = new Function3() {
         public Object invoke(Object chapter, Object parent, Object level) {
            this.invoke((Chapter)chapter, ((Number)parent).intValue(), ((Number)level).intValue());
            return Unit.INSTANCE;
         }

         public final void invoke(Chapter tocData, int parent, int level) {
            Intrinsics.checkParameterIsNotNull(tocData, "tocData");
            index.element += 1;
            // Rows in the current section start selected, so data loaded after setCurrentPage
            // already shows the highlight; while currentPage is -1, no row is selected.
            boolean isCur = TocAdapter.this.currentPage != -1 && tocData.getSection().getSectionIndex() == TocAdapter.this.currentPage;
            // Every item starts expanded and visible, and hasChild is true when the chapter has
            // any children. Example: chapter A with children A1 and A2, followed by chapter B,
            // gives A index 0, parent -1, level 0; A1 index 1, parent 0, level 1; A2 index 2,
            // parent 0, level 1; and B index 3, parent -1, level 0.
            TocAdapter.TocItem item = new TocAdapter.TocItem(index.element, tocData.getTitle(), tocData.getSection(), tocData.getPage(), parent, level, tocData.getChildren().isEmpty() ^ true, isCur, true, true);
            itemsList.add(item);
            Iterator<?> childIterator = tocData.getChildren().iterator();

            while(childIterator.hasNext()) {
               Chapter it = (Chapter)childIterator.next();
               // The parent index passed down is this item's own index, which is how
               // setChildrenExpanded later finds its children.
               this.invoke(it, item.getIndex(), level + 1);
            }

         }
      };
      Iterator<Chapter> iterator = datas.iterator();

      while(iterator.hasNext()) {
         Chapter it = iterator.next();
         // Top-level chapters get parent -1, which matches no item index, and level 0.
         collector.invoke(it, -1, 0);
      }

      // The tree is replaced as a whole and visibleItems is rebuilt, but no notify call is made
      // here, so the list redraws only when the adapter is next notified.
      this.items.clear();
      this.items.addAll(itemsList);
      this.filterVisibleItems();
   }

   @SuppressWarnings("unchecked")
   public final Function1<PageInfo, Unit> getOnPageClickListener() {
      return (Function1<PageInfo, Unit>)this.onPageClickListener;
   }

   public TocAdapter(Context _context) {
      super();
      Intrinsics.checkParameterIsNotNull(_context, "_context");
      this.context = _context;
      this.items = new ArrayList<>();
      this.visibleItems = new ArrayList<>();
      this.currentPage = -1;
      this.itemListener = new TocAdapter.TocItemListener() {
         public void onItemClick(final TocAdapter.TocItem item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            // Read at tap time, so a listener set later still applies; without a listener the tap
            // is ignored.
            Function1<PageInfo, Unit> listener = TocAdapter.this.getOnPageClickListener();
            if (listener != null) {
               listener.invoke(item.getPage());
            }

         }

         public void onExpandClick(final TocAdapter.TocItem item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            // Indexes items by the item's own index, which relies on setTocData storing items in
            // index order.
            int itemIndex = item.getIndex();
            // The item's own flag is flipped before the subtree is walked; setChildrenExpanded
            // reads only the children's flags, and the row's arrow reflects this flag on the next
            // bind.
            boolean expand = !item.isChildExpanded();
            TocAdapter.this.items.get(itemIndex).setChildExpanded(expand);
            TocAdapter.this.setChildrenExpanded(itemIndex, expand);
            TocAdapter.this.filterVisibleItems();
            TocAdapter.this.notifyDataSetChanged();
         }
      };
      this.theme = ReadTheme.WhiteTheme;
   }

   /**
    * One flattened table-of-contents row. index, parent and level fix its place in the tree, while
    * isSelect, childExpend and visible change as the reader moves through the book and taps rows.
    */
   public static final class TocItem {
      private final int index;
      private final String text;
      private final Section section;
      private final PageInfo page;
      private final int parent;
      private final int level;
      private final boolean hasChild;
      private boolean isSelect;
      private boolean childExpend;
      private boolean visible;

      public final boolean getVisible() {
         return this.visible;
      }

      public final void setSelected(boolean select) {
         this.isSelect = select;
      }

      public final void setChildExpanded(boolean expand) {
         this.childExpend = expand;
      }

      public final boolean isChildExpanded() {
         return this.childExpend;
      }

      public final void setVisible(boolean visible) {
         this.visible = visible;
      }

      public final int getIndex() {
         return this.index;
      }

      public final String getText() {
         return this.text;
      }

      public final Section getSection() {
         return this.section;
      }

      public final PageInfo getPage() {
         return this.page;
      }

      public final int getParent() {
         return this.parent;
      }

      public final int getLevel() {
         return this.level;
      }

      public final boolean hasChild() {
         return this.hasChild;
      }

      public final boolean isSelect() {
         return this.isSelect;
      }

      public String toString() {
         return "TocItem(index=" + this.index + ", text=" + this.text + ", section=" + this.section + ", page=" + this.page + ", parent=" + this.parent + ", level=" + this.level + ", hasChild=" + this.hasChild + ", isSelect=" + this.isSelect + ", childExpend=" + this.childExpend + ", visible=" + this.visible + ")";
      }

      /**
       * Combines every field, including the mutable flags, with the usual multiply-by-31 scheme,
       * so an item's hash and equality change when it is selected, expanded or hidden.
       */
      public int hashCode() {
         int result = this.index * 31;
         String text = this.text;
         result = (result + (text != null ? text.hashCode() : 0)) * 31;
         Section section = this.section;
         result = (result + (section != null ? section.hashCode() : 0)) * 31;
         PageInfo page = this.page;
         result = (((result + (page != null ? page.hashCode() : 0)) * 31 + this.parent) * 31 + this.level) * 31;
         result = (result + (this.hasChild ? 1 : 0)) * 31;
         result = (result + (this.isSelect ? 1 : 0)) * 31;
         result = (result + (this.childExpend ? 1 : 0)) * 31;
         return result + (this.visible ? 1 : 0);
      }

      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof TocAdapter.TocItem) {
               TocAdapter.TocItem item = (TocAdapter.TocItem)other;
               if (this.index == item.index && Intrinsics.areEqual(this.text, item.text) && Intrinsics.areEqual(this.section, item.section) && Intrinsics.areEqual(this.page, item.page) && this.parent == item.parent && this.level == item.level && this.hasChild == item.hasChild && this.isSelect == item.isSelect && this.childExpend == item.childExpend && this.visible == item.visible) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      public TocItem(int index, String text, Section section, PageInfo page, int parent, int level, boolean hasChild, boolean isSelect, boolean childExpend, boolean visible) {
         super();
         Intrinsics.checkParameterIsNotNull(text, "text");
         Intrinsics.checkParameterIsNotNull(section, "section");
         Intrinsics.checkParameterIsNotNull(page, "page");
         this.index = index;
         this.text = text;
         this.section = section;
         this.page = page;
         this.parent = parent;
         this.level = level;
         this.hasChild = hasChild;
         this.isSelect = isSelect;
         this.childExpend = childExpend;
         this.visible = visible;
      }
   }

   /**
    * Callbacks that TocViewHolder fires for a tap on a row's title and for a tap on its expand
    * icon.
    */
   public interface TocItemListener {
      void onItemClick(TocAdapter.TocItem item);

      void onExpandClick(TocAdapter.TocItem item);
   }
}
