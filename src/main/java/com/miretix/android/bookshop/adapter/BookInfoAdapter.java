/*
 * Shows bookshop BookInfo entries as rows. setBooks fills the adapter's own list, and
 * onCreateViewHolder inflates layout_bookshop_item into a BookViewHolder. onBindViewHolder fills
 * that holder and wires click handlers that pass the row's book to the optional listeners. Cover
 * images load through the RequestManager given to the constructor, whose default options are set
 * there once. setBooks sends no change notification, so the caller refreshes the list view itself
 * after replacing the data.
 */
package com.miretix.android.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FileUtils;
import app.book.format.FileTypes;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.store.PlaceholderProvider;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.android.extensions.LayoutContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** RecyclerView adapter for the bookshop book list */
public final class BookInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The adapter owns this list; callers only replace its contents through setBooks.
   */
  private final Context context;
  /**
   * The constructor applies default options to this RequestManager, so any other load made with
   * the same manager also gets the placeholder and no animation, not only this adapter's rows.
   */
  private final RequestManager glide;
  /**
   * Private and never returned, so it changes only through setBooks; rows index it by adapter
   * position.
   */
  private final List<BookInfo> books;
  /**
   * Both listeners are optional; while null, clicks and long clicks on rows are ignored.
   */
  private Function1<? super BookInfo, Unit> itemClickListener;
  private Function1<? super BookInfo, Unit> itemLongClickListener;

  public BookInfoAdapter(Context context, RequestManager glide) {
    super();
    // A null context or glide throws here, before either is stored or used.
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(glide, "glide");
    this.context = context;
    this.glide = glide;
    // Built once per adapter, before any row is bound, with animation turned off by dontAnimate.
    RequestOptions requestOptions =
        new RequestOptions().placeholder(PlaceholderProvider.INSTANCE.getPlaceholder()).dontAnimate();
    Intrinsics.checkExpressionValueIsNotNull(requestOptions, "RequestOptions()\n       \u2026           .dontAnimate()");
    // Options are applied before the first bind, so every cover load from bind already shows the
    // placeholder while it waits.
    glide.applyDefaultRequestOptions(requestOptions);
    // The list starts empty, so getItemCount is 0 until setBooks runs.
    books = new ArrayList<>();
  }

  public final void setOnItemClickListener(Function1<? super BookInfo, Unit> listener) {
    itemClickListener = listener;
  }

  public final void setOnItemLongClickListener(Function1<? super BookInfo, Unit> listener) {
    itemLongClickListener = listener;
  }

  public final Function1<BookInfo, Unit> getOnItemClickListener() {
    // Kotlin function generics are erased, so this cast only narrows the declared type and cannot
    // fail at run time.
    return (Function1<BookInfo, Unit>) itemClickListener;
  }

  public final Function1<BookInfo, Unit> getOnItemLongClickListener() {
    return (Function1<BookInfo, Unit>) itemLongClickListener;
  }

  /**
   * Copies the given entries into the adapter's own list and drops the previous ones, so later
   * changes to the caller's list do not reach the rows.
   */
  public final void setBooks(List<BookInfo> datas) {
    Intrinsics.checkParameterIsNotNull(datas, "datas");
    // Clearing first means an empty datas leaves no rows, and a call with [a, b] after [c] leaves
    // exactly [a, b].
    books.clear();
    books.addAll(datas);
  }

  @Override
  public int getItemCount() {
    return books.size();
  }

  /**
   * The view type argument is not consulted, because every row uses the same layout and holder.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
    // layout parameters.
    View view =
        LayoutInflater.from(context).inflate(R.layout.layout_bookshop_item, parent, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "view");
    return new BookViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    // Positions map one to one onto books; this adapter has no extra rows.
    BookInfo book = books.get(position);
    // onCreateViewHolder only makes BookViewHolder, so this test always passes. bind gets the
    // adapter's RequestManager, whose defaults the constructor set.
    if (holder instanceof BookViewHolder) {
      ((BookViewHolder) holder).bind(book, glide);
      // Listeners are attached again on every bind so a recycled row reports the book it now
      // shows, not the one it first held.
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              // The listener is read at click time, so one set after the row was bound still
              // applies.
              Function1<BookInfo, Unit> listener = BookInfoAdapter.this.getOnItemClickListener();
              // A listener cleared back to null after binding makes the click do nothing.
              if (listener != null) {
                Unit result = listener.invoke(book);
              }
            }
          });
      holder.itemView.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
              Function1<BookInfo, Unit> listener = BookInfoAdapter.this.getOnItemLongClickListener();
              if (listener != null) {
                Unit result = listener.invoke(book);
              }
              // Returning true consumes the long press, so no ordinary click follows it, even when
              // no listener is set.
              return true;
            }
          });
    }
  }

  /**
   * Row holder that caches child views by id, so the repeated lookups in bind cost one
   * findViewById per id for the life of the holder.
   */
  private static final class BookViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private final View containerView;
    /**
     * Created on the first lookup and never cleared; its keys are boxed view ids and its values
     * the views found.
     */
    private HashMap viewCache;

    /**
     * A null view throws before it is stored.
     */
    public BookViewHolder(View containerView) {
      super(containerView);
      Intrinsics.checkParameterIsNotNull(containerView, "containerView");
      this.containerView = containerView;
    }

    @Override
    public View getContainerView() {
      return containerView;
    }

    /**
     * Every field and visibility is set in both directions on each call, because a recycled row
     * keeps whatever the previous book left in it.
     */
    public final void bind(BookInfo info, RequestManager glide) {
      Intrinsics.checkParameterIsNotNull(info, "info");
      Intrinsics.checkParameterIsNotNull(glide, "glide");
      TextView textView = (TextView) findCachedViewById(R.id.titleText);
      Intrinsics.checkExpressionValueIsNotNull(textView, "titleText");
      textView.setText(info.getTitle());
      // An empty author string hides the line; the text is still assigned below.
      if (info.joinAuthors().length() == 0) {
        // For example, a book with no authors hides this line, and the next book bound to the
        // recycled row makes it visible again.
        TextView authorText = (TextView) findCachedViewById(R.id.authorText);
        Intrinsics.checkExpressionValueIsNotNull(authorText, "authorText");
        authorText.setVisibility(View.GONE);
      } else {
        TextView authorText = (TextView) findCachedViewById(R.id.authorText);
        Intrinsics.checkExpressionValueIsNotNull(authorText, "authorText");
        authorText.setVisibility(View.VISIBLE);
      }
      TextView authorText = (TextView) findCachedViewById(R.id.authorText);
      Intrinsics.checkExpressionValueIsNotNull(authorText, "authorText");
      // The author text is assigned even when the line is hidden, so a hidden line holds the empty
      // string rather than the old book's authors.
      authorText.setText(info.joinAuthors());
      TextView yearText = (TextView) findCachedViewById(R.id.yearText);
      Intrinsics.checkExpressionValueIsNotNull(yearText, "yearText");
      // The year text is set before its visibility is decided, the reverse of the author order;
      // both orders give the same row.
      yearText.setText(info.getDate());
      // An empty date hides the year line.
      if (info.getDate().length() == 0) {
        TextView yearText2 = (TextView) findCachedViewById(R.id.yearText);
        Intrinsics.checkExpressionValueIsNotNull(yearText2, "yearText");
        yearText2.setVisibility(View.GONE);
      } else {
        TextView yearText2 = (TextView) findCachedViewById(R.id.yearText);
        Intrinsics.checkExpressionValueIsNotNull(yearText2, "yearText");
        yearText2.setVisibility(View.VISIBLE);
      }
      TextView typeText = (TextView) findCachedViewById(R.id.typeText);
      Intrinsics.checkExpressionValueIsNotNull(typeText, "typeText");
      typeText.setText(info.getFileType().getLabel());
      TextView typeText2 = (TextView) findCachedViewById(R.id.typeText);
      // The label and the color both come from the file type. The color goes through FileTypes, so
      // a format with no registered style is drawn in app_color.
      typeText2.setTextColor(FileTypes.getTypeColor(info.getFileType()));
      TextView sizeText = (TextView) findCachedViewById(R.id.sizeText);
      Intrinsics.checkExpressionValueIsNotNull(sizeText, "sizeText");
      // The stored file length is turned into display text by FileUtils.
      sizeText.setText(FileUtils.INSTANCE.formatFileSize(info.getFileLength()));
      // The download marker shows only for books already downloaded.
      if (info.isDownloaded()) {
        ImageView imageDownload = (ImageView) findCachedViewById(R.id.imageDownload);
        Intrinsics.checkExpressionValueIsNotNull(imageDownload, "imageDownload");
        imageDownload.setVisibility(View.VISIBLE);
      } else {
        ImageView imageDownload = (ImageView) findCachedViewById(R.id.imageDownload);
        Intrinsics.checkExpressionValueIsNotNull(imageDownload, "imageDownload");
        imageDownload.setVisibility(View.GONE);
      }
      // A cover file already on disk wins over the cover URL; when neither is there, no image
      // request is made and the row's earlier one is cleared.
      String coverUrl = info.getSmallCoverUrl();
      // The URL is read before the file check, even on binds where the file wins.
      File coverFile = info.getListCoverFile();
      // exists is asked on every bind, so a cover saved after an earlier bind is used the next
      // time the row is bound.
      if (coverFile.exists()) {
        Intrinsics.checkExpressionValueIsNotNull(glide.load(coverFile).into((ImageView) findCachedViewById(R.id.coverImage)), "glide.load(coverFile).into(coverImage)");
      } else if (coverUrl.length() > 0) {
        glide.load(coverUrl).into((ImageView) findCachedViewById(R.id.coverImage));
      } else {
        // Clearing cancels any load still pending for this view and releases its image, so an
        // earlier book's cover cannot land in this row.
        glide.clear((ImageView) findCachedViewById(R.id.coverImage));
      }
    }

    /**
     * Looks a child up once and keeps it keyed by id. A lookup that finds nothing stores null, so
     * that id is searched again on each later call. Returns null when there is no container view.
     */
    public View findCachedViewById(int i) {
      if (viewCache == null) {
        viewCache = new HashMap();
      }
      View view = (View)viewCache.get(Integer.valueOf(i));
      if (view == null) {
        View containerView = getContainerView();
        if (containerView == null) {
          return null;
        }
        View view2 = containerView.findViewById(i);
        // For example, titleText found on the first bind is served from the map on every later
        // bind of this holder.
        viewCache.put(Integer.valueOf(i), view2);
        return view2;
      }
      return view;
    }
  }
}
