/*
 * Fills a RecyclerView grid with bookshelf tiles from a list of ShelfEntry values, plus one extra
 * "add" tile at the end when showAddItem is set. setItems fills the adapter's own list.
 * getItemCount and getItemViewType decide which positions are book tiles (type 1) and which is the
 * add tile (type 2). onCreateViewHolder and onBindViewHolder then build and fill the matching
 * holder. Store books with info load their cover through Glide. Local files go through the shared
 * CoverCache, whose async callback checks a view tag so a recycled tile never shows another file's
 * cover. Click, long-click and add listeners live in fields and are read only when a click
 * happens, so they can be set after tiles are bound.
 */
package com.miretix.android.bookshop.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapTagDrawable;
import app.util.DimensionUtils;
import app.book.format.BookFormat;
import app.book.format.FileTypes;
import app.cover.cache.CoverCache;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.BookshelfItem;
import com.miretix.android.bookshop.store.PlaceholderProvider;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.android.extensions.LayoutContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Recyclerview adapter for bookshelf */
public final class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Used to inflate both tile layouts and to resolve resources and pixel dimensions when a local
   * file's cover is loaded.
   */
  private final Context context;
  private final RequestManager glide;
  private final CoverCache coverCache;
  /**
   * When true, one position beyond the entries is reserved for the add tile; the flag is fixed for
   * the adapter's lifetime.
   */
  private final boolean showAddItem;
  /**
   * The adapter's own list; setItems copies entries into it rather than keeping the caller's list.
   */
  private final List<ShelfEntry> items;
  /**
   * The three listeners may stay null; each click handler checks for null and then does nothing.
   */
  private Function1<? super BookshelfItem, Unit> itemClickListener;
  private Function1<? super BookshelfItem, Unit> itemLongClickListener;
  private Function0<Unit> addClickListener;

  static {
    new Companion(null);
  }

  public BookShelfAdapter(Context context, RequestManager glide, boolean showAddItem) {
    super();
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(glide, "glide");
    this.context = context;
    this.glide = glide;
    this.showAddItem = showAddItem;
    // These defaults are applied to the RequestManager passed in, so they also affect later
    // requests made through that manager outside this adapter: every load shows the placeholder
    // and skips the fade.
    RequestOptions requestOptions =
        new RequestOptions().placeholder(PlaceholderProvider.INSTANCE.getPlaceholder()).dontAnimate();
    Intrinsics.checkExpressionValueIsNotNull(requestOptions, "RequestOptions()\n       \u2026           .dontAnimate()");
    glide.applyDefaultRequestOptions(requestOptions);
    // One shared cover cache instance, handed to each local-file bind.
    this.coverCache = CoverCache.Companion.getInstance();
    this.items = new ArrayList();
  }

  public final void setAddClickListener(Function0<Unit> listener) {
    addClickListener = listener;
  }

  public final void setOnItemClickListener(Function1<? super BookshelfItem, Unit> listener) {
    itemClickListener = listener;
  }

  public final void setOnItemLongClickListener(Function1<? super BookshelfItem, Unit> listener) {
    itemLongClickListener = listener;
  }

  public final Function0<Unit> getOnAddClickListener() {
    return addClickListener;
  }

  public final Function1<BookshelfItem, Unit> getOnItemClickListener() {
    return (Function1<BookshelfItem, Unit>) itemClickListener;
  }

  public final Function1<BookshelfItem, Unit> getOnItemLongClickListener() {
    return (Function1<BookshelfItem, Unit>) itemLongClickListener;
  }

  public final void setItems(List<ShelfEntry> datas) {
    Intrinsics.checkParameterIsNotNull(datas, "datas");
    // Clearing before adding replaces the whole contents, so entries from an earlier call never
    // remain.
    items.clear();
    items.addAll(datas);
  }

  @Override
  public int getItemCount() {
    // For example, 3 entries with the add tile give 4 positions; without it, 3.
    return items.size() + (showAddItem ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 entries and the add tile, only position 3 (count 4 minus 1) is type 2; without the
    // add tile every position is type 1.
    return showAddItem && position == getItemCount() - 1 ? 2 : 1;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // Type 2 is the add tile; any other type gets a book tile.
    if (type == 2) {
      return new AddItemViewHolder(context, parent);
    } else {
      View view =
          LayoutInflater.from(context).inflate(R.layout.layout_book_shelf_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "view");
      return new ShelfViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    if (holder instanceof AddItemViewHolder) {
      // The add tile's handler looks up the current add listener at click time, so a listener set
      // after binding still takes effect.
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              Function0<Unit> listener = BookShelfAdapter.this.getOnAddClickListener();
              if (listener != null) {
                Unit result = listener.invoke();
              }
            }
          });
    } else if (holder instanceof ShelfViewHolder && position < items.size()) {
      ShelfEntry entry = items.get(position);
      BookshelfItem item = entry.getShelfItem();
      // Store entries are bound from their book info when there is one, since ShelfEntry accepts
      // null info.
      if (item instanceof BookshelfItem.StoreItem) {
        BookInfo info = entry.getBookInfo();
        if (info != null) {
          ShelfViewHolder h = (ShelfViewHolder) holder;
          h.bindBook(info, glide);
        } else {
          // A book the catalogue does not name: its title, not what the recycled tile held.
          ((ShelfViewHolder) holder).bindUnknown(item.getDisplayName());
        }
      }
      // Local items are bound from their file path; a store item never takes this branch.
      if (item instanceof BookshelfItem.LocalItem) {
        ShelfViewHolder h = (ShelfViewHolder) holder;
        h.bindFile(context, item.getFile(), item.getDisplayName(), coverCache);
      }
      // The clicked item is captured at bind time, while the listener is read when the click
      // happens.
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              Function1<BookshelfItem, Unit> listener = BookShelfAdapter.this.getOnItemClickListener();
              if (listener != null) {
                Unit result = listener.invoke(item);
              }
            }
          });
      holder.itemView.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
              Function1<BookshelfItem, Unit> listener = BookShelfAdapter.this.getOnItemLongClickListener();
              if (listener != null) {
                Unit result = listener.invoke(item);
              }
              // Returning true consumes the long press, so Android does not also send a normal
              // click for it.
              return true;
            }
          });
    }
  }

  private static final class AddItemViewHolder extends RecyclerView.ViewHolder {

    public AddItemViewHolder(Context context, ViewGroup parent) {
      // attachToRoot is false because RecyclerView attaches the holder's view itself.
      super(LayoutInflater.from(context).inflate(R.layout.layout_shelf_add_item, parent, false));
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(parent, "parent");
    }
  }

  /**
   * typeImage is found once in the constructor; every other child view is looked up through
   * findCachedViewById.
   */
  private static final class ShelfViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private final View containerView;
    private final ImageView typeImage;
    /**
     * Created on the first lookup and maps each view id to the view found for it.
     */
    private HashMap viewCache;

    public ShelfViewHolder(View containerView) {
      super(containerView);
      Intrinsics.checkParameterIsNotNull(containerView, "containerView");
      this.containerView = containerView;
      View imgType = this.itemView.findViewById(R.id.imgType);
      Intrinsics.checkExpressionValueIsNotNull(imgType, "itemView.findViewById(R.id.imgType)");
      this.typeImage = (ImageView) imgType;
    }

    /**
     * Shows the format badge, sets its label and tints its background with the format's color.
     */
    private void bindType(final BookFormat format) {
      TextView typeText = (TextView) findCachedViewById(R.id.typeText);
      Intrinsics.checkExpressionValueIsNotNull(typeText, "typeText");
      typeText.setVisibility(View.VISIBLE);
      TextView typeText2 = (TextView) findCachedViewById(R.id.typeText);
      Intrinsics.checkExpressionValueIsNotNull(typeText2, "typeText");
      typeText2.setText(format.getLabel());
      TextView typeText3 = (TextView) findCachedViewById(R.id.typeText);
      Intrinsics.checkExpressionValueIsNotNull(typeText3, "typeText");
      Drawable background = typeText3.getBackground();
      // Only a GradientDrawable background is recolored; any other background keeps its own color.
      if (background != null && background instanceof GradientDrawable) {
        ((GradientDrawable) background).setColor(FileTypes.getTypeColor(format));
      }
    }

    @Override
    public View getContainerView() {
      return containerView;
    }

    /**
     * Resets the tile to the format's default icon with the badge hidden, then asks the cover
     * cache for a real cover when the format has one.
     */
    public final void bindFile(final Context context, String file, final String title, CoverCache coverCache) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(file, "file");
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(coverCache, "coverCache");
      final BookFormat format = BookFormat.Companion.fromFile(new File(file));
      int defaultIcon = FileTypes.getTypeImgRes(format);
      TextView nameText = (TextView) findCachedViewById(R.id.nameText);
      Intrinsics.checkExpressionValueIsNotNull(nameText, "nameText");
      nameText.setText(title);
      // The tag records which file this holder shows now; the cover callback compares against it
      // before drawing.
      typeImage.setTag(R.id.tag_main_file_image, file);
      typeImage.setVisibility(View.GONE);
      ((ImageView) findCachedViewById(R.id.imgDefaultType)).setImageResource(defaultIcon);
      ImageView imgDefaultType = (ImageView) findCachedViewById(R.id.imgDefaultType);
      Intrinsics.checkExpressionValueIsNotNull(imgDefaultType, "imgDefaultType");
      imgDefaultType.setVisibility(View.VISIBLE);
      TextView typeText = (TextView) findCachedViewById(R.id.typeText);
      Intrinsics.checkExpressionValueIsNotNull(typeText, "typeText");
      typeText.setVisibility(View.GONE);
      // For formats the cache does not support, the tile keeps only the default icon.
      if (coverCache.isSupported(format)) {
        // Shows the loaded cover only if this holder still displays the same file
        class CoverCallback extends Lambda<Unit> implements Function1<CoverCache.CoverResult, Unit> {
          CoverCallback() {
            super(1);
          }

          @Override
          public Unit invoke(CoverCache.CoverResult it) {
            onCoverLoaded(it);
            return Unit.INSTANCE;
          }

          public final void onCoverLoaded(CoverCache.CoverResult it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            // For example, if a tile bound to a.epub is recycled to b.pdf before a.epub's cover
            // arrives, the tag reads b.pdf and that result is dropped; a tag cleared to null by
            // bindBook or bindUnknown drops it too.
            if (Intrinsics.areEqual((String) typeImage.getTag(R.id.tag_main_file_image), it.getPath())) {
              Drawable drawable =
                  BitmapTagDrawable.FACTORY.create(context.getResources(), it);
              // If the factory returns null, the default icon and hidden badge stay as bindFile
              // left them.
              if (drawable != null) {
                typeImage.setImageDrawable(drawable);
                typeImage.setVisibility(View.VISIBLE);
                ImageView imgDefaultType = (ImageView) findCachedViewById(R.id.imgDefaultType);
                Intrinsics.checkExpressionValueIsNotNull(imgDefaultType, "imgDefaultType");
                imgDefaultType.setVisibility(View.GONE);
                bindType(it.getType());
              }
            }
          }
        }

        // Sizes come from dimension resources in pixels, so the cache receives the grid cell's
        // real size on this screen.
        int viewWidth = DimensionUtils.INSTANCE.getDimensionPixelSize(
            context, R.dimen.cover_grid_img_width);
        int viewHeight = DimensionUtils.INSTANCE.getDimensionPixelSize(
            context, R.dimen.cover_grid_img_height);
        coverCache.loadCover(file, format, viewWidth, viewHeight, new CoverCallback());
      }
    }

    /**
     * Hides the default icon and shows the badge. The cover comes from a file on disk when it
     * exists, otherwise from the cover URL; when neither is there, no image request is made and
     * the holder's earlier one is cleared.
     */
    public final void bindBook(BookInfo info, RequestManager glide) {
      Intrinsics.checkParameterIsNotNull(info, "info");
      Intrinsics.checkParameterIsNotNull(glide, "glide");
      ImageView imgDefaultType = (ImageView) findCachedViewById(R.id.imgDefaultType);
      Intrinsics.checkExpressionValueIsNotNull(imgDefaultType, "imgDefaultType");
      imgDefaultType.setVisibility(View.GONE);
      typeImage.setVisibility(View.VISIBLE);
      bindType(info.getFileType());
      TextView nameText = (TextView) findCachedViewById(R.id.nameText);
      Intrinsics.checkExpressionValueIsNotNull(nameText, "nameText");
      nameText.setText(info.getTitle());
      // No file is shown now, so a file cover still loading for this holder is dropped.
      typeImage.setTag(R.id.tag_main_file_image, null);
      String coverUrl = info.getSmallCoverUrl();
      File coverFile = info.getListCoverFile();
      // A cover file on disk takes precedence over the URL.
      if (coverFile.exists()) {
        Intrinsics.checkExpressionValueIsNotNull(glide.load(coverFile).into(typeImage), "glide.load(coverFile).into(imageView)");
      } else {
        // With no file and an empty URL, clearing cancels the holder's earlier request so a
        // recycled tile drops its old cover.
        if (coverUrl.length() > 0) {
          glide.load(coverUrl).into(typeImage);
        } else {
          glide.clear(typeImage);
        }
      }
    }

    /**
     * Used for store entries without book info: it drops any pending file cover, empties the
     * image, shows the default icon, hides the badge and sets the title.
     */
    final void bindUnknown(String title) {
      typeImage.setTag(R.id.tag_main_file_image, null);
      typeImage.setImageDrawable(null);
      findCachedViewById(R.id.imgDefaultType).setVisibility(View.VISIBLE);
      findCachedViewById(R.id.typeText).setVisibility(View.GONE);
      ((TextView) findCachedViewById(R.id.nameText)).setText(title);
    }

    /**
     * Returns the child view with id i, searching the container only on a cache miss. A null
     * result is also stored, but since null counts as a miss, that id is searched again on the
     * next call.
     */
    public View findCachedViewById(int i) {
      if (viewCache == null) {
        viewCache = new HashMap();
      }
      View view = (View)viewCache.get(Integer.valueOf(i));
      if (view == null) {
        View containerView = getContainerView();
        // Without a container view nothing can be found, so null is returned and nothing is
        // cached.
        if (containerView == null) {
          return null;
        }
        View view2 = containerView.findViewById(i);
        viewCache.put(Integer.valueOf(i), view2);
        return view2;
      }
      return view;
    }
  }

  /**
   * Pairs a shelf item with its optional catalogue info; shelfItem must not be null, while
   * bookInfo may be null and then leads to bindUnknown for store items.
   */
  public static final class ShelfEntry {
    private final BookshelfItem shelfItem;
    private final BookInfo bookInfo;

    public ShelfEntry(BookshelfItem shelfItem, BookInfo bookInfo) {
      Intrinsics.checkParameterIsNotNull(shelfItem, "shelfItem");
      this.shelfItem = shelfItem;
      this.bookInfo = bookInfo;
    }

    public final BookInfo getBookInfo() {
      return bookInfo;
    }

    public final BookshelfItem getShelfItem() {
      return shelfItem;
    }
  }

  /**
   * Has no members beyond its constructors.
   */
  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
