/*
 * Feeds a RecyclerView from a mutable list of FileItemData, using each row's type as its view
 * type. Type 0 headers use BookDirHolder, type 2 loading rows use BookLoadHolder, and type 1 files
 * use FileGridHolder or BookFileHolder depending on gridMode. gridMode is set in
 * onAttachedToRecyclerView when the layout manager is a GridLayoutManager, which also gets a span
 * lookup stretching header and loading rows to full width; detaching clears it. setLoading keeps
 * at most one loading row, always at index 0, and updateItems keeps that row when it replaces the
 * list. File rows carry their BookFileItem as the view tag, which the shared click listener hands
 * to onFileClickListener. When optionsEnabled is set, long press (and the option button in list
 * mode) sends the FileItemData to onItemMenuListener.
 */
package com.miretix.app.litreader.main.e;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.miretix.reader.R;
import app.cover.cache.CoverCache;
import app.reader.source.model.BookFileItem;
import app.ui.holder.BookDirHolder;
import app.ui.holder.BookLoadHolder;

import com.bumptech.glide.RequestManager;
import com.miretix.app.litreader.main.filelist.BookFileHolder;
import com.miretix.app.litreader.main.filelist.FileGridHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.android.extensions.LayoutContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 显示文件列表
 */

public final class FileListAdapter extends Adapter<ViewHolder> {
    /**
     * When false, no menu listeners are attached, and it is also passed to
     * BookFileHolder.bindInfo.
     */
    private final boolean optionsEnabled;
    /**
     * May be null. Then covers are never loaded through it, and every file row is drawn through
     * the CoverCache bind instead.
     */
    private final RequestManager requestManager;
    private final Context context;
    @NotNull
    private final List<FileItemData> items;
    /**
     * Read in onCreateViewHolder to choose the grid or list holder for type 1 rows, so it must be
     * set before holders are created.
     */
    private boolean gridMode;
    @Nullable
    private Function1<? super BookFileItem, Unit> onFileClickListener;
    @Nullable
    private Function1<? super FileItemData, Unit> onItemMenuListener;
    /**
     * One listener shared by all file rows; it finds the clicked item through the view tag rather
     * than by capturing it.
     */
    private final OnClickListener itemClickListener;
    private final CoverCache coverStyle;

    // 供内部类访问 items
    public static final List getItems(FileListAdapter adapter) {
        return adapter.items;
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        LayoutManager manager = recyclerView.getLayoutManager();
        final LayoutManager layoutManager = manager;
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager)layoutManager).setSpanSizeLookup((GridLayoutManager.SpanSizeLookup)(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanSize;
                    // Guards an out-of-range position by giving it a single span instead of
                    // indexing past the list.
                    if (position >= FileListAdapter.getItems(FileListAdapter.this).size()) {
                        spanSize = 1;
                    } else {
                        // With a span count of 3, a header or loading row takes 3 spans (a full
                        // row) and a file row takes 1.
                        spanSize = ((FileItemData)FileListAdapter.getItems(FileListAdapter.this).get(position)).isSpecialType() ? ((GridLayoutManager)layoutManager).getSpanCount() : 1;
                    }

                    return spanSize;
                }
            }));
            this.gridMode = true;
        }

    }

    public final void setOnFileClickListener(@Nullable Function1<? super BookFileItem, Unit> function1) {
        this.onFileClickListener = function1;
    }

    /**
     * Replaces all rows but keeps an existing loading row at index 0, so the spinner stays above
     * the new data. The whole list is then redrawn.
     */
    public final void updateItems(@NotNull List<FileItemData> datas) {
        Intrinsics.checkParameterIsNotNull(datas, "datas");
        if (this.isLoading()) {
            FileItemData loadingItem = this.items.get(0);
            this.items.clear();
            this.items.add(loadingItem);
        } else {
            this.items.clear();
        }

        this.items.addAll((Collection)datas);
        this.notifyDataSetChanged();
    }

    /**
     * Four cases. Empty list and loading: add a row and notify an insert at 0. Empty and not
     * loading: do nothing. Non-empty and not loading: remove the loading row if present. Non-empty
     * and loading: insert at 0 unless a loading row is already there.
     */
    public final void setLoading(boolean isLoading, @NotNull String loadText) {
        Intrinsics.checkParameterIsNotNull(loadText, "loadText");
        if (this.items.isEmpty()) {
            if (isLoading) {
                this.items.add(FileItemData.factory.createLoading(loadText));
            } else {
                return;
            }
        } else {
            boolean loading = this.isLoading();
            if (!isLoading) {
                if (loading) {
                    this.items.remove(0);
                    this.notifyItemRemoved(0);
                }

                return;
            }

            if (loading) {
                // A repeat request leaves the existing loading row and its old text as they are;
                // the new loadText is ignored.
                return;
            }

            this.items.add(0, FileItemData.factory.createLoading(loadText));
        }

        // Reached only on the two paths that added a loading row at index 0.
        this.notifyItemInserted(0);
    }

    /** Redraws every row, e.g. after a filter changed what the rows show. */
    public final void refresh() {
        this.notifyDataSetChanged();
    }

    // 默认参数调用
    public static void setLoading$default(FileListAdapter adapter, boolean isLoading, String loadText, int mask, Object marker) {
        // Bit 2 defaults loadText to "". Bit 1 is not checked, so isLoading is always used as
        // passed.
        if ((mask & 2) != 0) {
            loadText = "";
        }

        adapter.setLoading(isLoading, loadText);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the row type, so 0, 1 and 2 must match the cases below.
        return this.items.get(position).getType();
    }

    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        ViewHolder holder;
        switch(viewType) {
        case 0:
            holder = (ViewHolder)BookDirHolder.Factory.create(this.context, parent);
            break;
        case 1:
            // File rows use the grid holder only while gridMode is set.
            holder = this.gridMode ? (ViewHolder)FileGridHolder.factory.create(this.context, parent) : (ViewHolder)BookFileHolder.factory.create(this.context, parent);
            break;
        case 2:
            holder = (ViewHolder)BookLoadHolder.Factory.create(this.context, parent);
            break;
        default:
            // Any other type throws. sneakyThrow never returns; the outer throw only ends this
            // branch without assigning holder.
            throw sneakyThrow(new Exception("wrong view type : " + viewType));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Each holder kind is checked separately rather than with else-if, so only the blocks
        // matching the holder's class run.
        final FileItemData item = this.items.get(position);
        if (holder instanceof BookLoadHolder) {
            ((BookLoadHolder)holder).setMessage(item.getTitle());
        }

        if (holder instanceof BookDirHolder) {
            ((BookDirHolder)holder).setName(item.getTitle());
        }

        if (holder instanceof BookFileHolder) {
            BookFileItem fileItem = item.getFileItem();
            // File rows without an item are left unbound.
            if (fileItem != null) {
                ((BookFileHolder)holder).bindInfo(item, this.optionsEnabled);
                // The requestManager path runs only if a local cover file exists or a cover URL is
                // non-empty. Otherwise the cover is drawn from the FileDetail through CoverCache.
                if (this.requestManager != null && (item.getCoverFile().exists() || item.getCoverUrl().length() > 0)) {
                    ((BookFileHolder)holder).bindCover(item, this.requestManager);
                } else {
                    ((BookFileHolder)holder).bind(this.context, fileItem.getDetail(), this.coverStyle);
                }

                View itemView = holder.itemView;
                View tagView = itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                // The shared itemClickListener reads this tag, so it has to be set before the
                // click listener can act.
                tagView.setTag(fileItem);
                holder.itemView.setOnClickListener(this.itemClickListener);
                // Both menu listeners capture this bind's item. A rebind replaces them, so a
                // recycled view reports its current row.
                if (this.optionsEnabled) {
                    ((ImageView)((LayoutContainer)holder).getContainerView().findViewById(R.id.btnOption)).setOnClickListener((OnClickListener)(new OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            if (FileListAdapter.this.getOnItemMenuListener() != null) {
                                Function1<FileItemData, Unit> listener = FileListAdapter.this.getOnItemMenuListener();
                                if (listener != null) {
                                    listener.invoke(item);
                                }
                            }

                        }
                    }));
                    holder.itemView.setOnLongClickListener((View.OnLongClickListener)(new OnLongClickListener() {
                        @Override
                        public final boolean onLongClick(View it) {
                            if (FileListAdapter.this.getOnItemMenuListener() != null) {
                                Function1<FileItemData, Unit> listener = FileListAdapter.this.getOnItemMenuListener();
                                if (listener != null) {
                                    listener.invoke(item);
                                }
                            }

                            return true;
                        }
                    }));
                }
            }
        }

        if (holder instanceof FileGridHolder) {
            BookFileItem fileItem = item.getFileItem();
            if (fileItem != null) {
                String coverUrl;
                // Labeled block: break cover jumps to the bindCover path after the block. Falling
                // through means there is no usable cover or no requestManager, so the row is drawn
                // through CoverCache.
                cover: {
                    ((FileGridHolder)holder).setName(item.getTitle().length() == 0 ? fileItem.getDetail().getName() : item.getTitle());
                    if (this.requestManager != null) {
                        File coverFile = item.getCoverFile();
                        if (coverFile.exists()) {
                            break cover;
                        }

                        coverUrl = item.getCoverUrl();
                        if (coverUrl.length() > 0) {
                            break cover;
                        }
                    }

                    ((FileGridHolder)holder).bind(this.context, fileItem.getDetail(), this.coverStyle);
                    View itemView = holder.itemView;
                    View tagView = itemView;
                    Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                    tagView.setTag(fileItem);
                    holder.itemView.setOnClickListener(this.itemClickListener);
                    // Grid rows get only the long-press menu; no option button is wired here.
                    if (this.optionsEnabled) {
                        holder.itemView.setOnLongClickListener((View.OnLongClickListener)(new OnLongClickListener() {
                            @Override
                            public final boolean onLongClick(View it) {
                                if (FileListAdapter.this.getOnItemMenuListener() != null) {
                                    Function1<FileItemData, Unit> listener = FileListAdapter.this.getOnItemMenuListener();
                                    if (listener != null) {
                                        listener.invoke(item);
                                    }
                                }

                                return true;
                            }
                        }));
                    }

                    // Returns so the bindCover path below does not run as well.
                    return;
                }

                ((FileGridHolder)holder).bindCover(item, this.requestManager);
                View itemView = holder.itemView;
                View tagView = itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                tagView.setTag(fileItem);
                holder.itemView.setOnClickListener(this.itemClickListener);
                if (this.optionsEnabled) {
                    holder.itemView.setOnLongClickListener((View.OnLongClickListener)(new OnLongClickListener() {
                        @Override
                        public final boolean onLongClick(View it) {
                            if (FileListAdapter.this.getOnItemMenuListener() != null) {
                                Function1<FileItemData, Unit> listener = FileListAdapter.this.getOnItemMenuListener();
                                if (listener != null) {
                                    listener.invoke(item);
                                }
                            }

                            return true;
                        }
                    }));
                }
            }
        }

    }

    @Override
    public void onDetachedFromRecyclerView(@NotNull RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        // Resets the mode; the span lookup set on attach stays on the manager.
        this.gridMode = false;
    }

    @Nullable
    public final Function1<FileItemData, Unit> getOnItemMenuListener() {
        return (Function1<FileItemData, Unit>)this.onItemMenuListener;
    }

    public final void setOnItemMenuListener(@Nullable Function1<? super FileItemData, Unit> function1) {
        this.onItemMenuListener = function1;
    }

    @Nullable
    public final Function1<BookFileItem, Unit> getOnFileClickListener() {
        return (Function1<BookFileItem, Unit>)this.onFileClickListener;
    }

    public final boolean isLoading() {
        boolean loading;
        // The loading row is only ever at index 0, so checking the first row is enough.
        if (!this.items.isEmpty() && this.items.get(0).getType() == 2) {
            loading = true;
        } else {
            loading = false;
        }

        return loading;
    }

    public FileListAdapter(@NotNull Context _context, boolean optionsEnabled, @Nullable RequestManager requestManager) {
        super();
        Intrinsics.checkParameterIsNotNull(_context, "_context");
        this.context = _context;
        this.optionsEnabled = optionsEnabled;
        this.requestManager = requestManager;
        this.items = new ArrayList();
        // The single click listener shared by all file rows.
        this.itemClickListener = (OnClickListener)(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Clicks on views whose tag is not a BookFileItem, and clicks with no listener
                // set, are ignored.
                if (it != null) {
                    Object tag = it.getTag();
                    Object item = tag;
                    if (item instanceof BookFileItem && FileListAdapter.this.getOnFileClickListener() != null) {
                        Function1<BookFileItem, Unit> listener = FileListAdapter.this.getOnFileClickListener();
                        if (listener != null) {
                            listener.invoke((BookFileItem)item);
                        }
                    }
                }

            }
        });
        // Cover placeholders come from the shared CoverCache instance.
        this.coverStyle = CoverCache.Companion.getInstance();
    }

    // 默认参数构造
    public FileListAdapter(Context context, boolean optionsEnabled, RequestManager requestManager, int mask, DefaultConstructorMarker marker) {
        // Bit 2 defaults optionsEnabled to true and bit 4 defaults requestManager to null; bit 1
        // (context) has no default.
        this(context, (mask & 2) != 0 ? true : optionsEnabled, (mask & 4) != 0 ? null : requestManager);
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception is thrown without being
        // declared or wrapped.
        throw (T) thrown;
    }
}
