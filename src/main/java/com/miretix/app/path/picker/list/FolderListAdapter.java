/*
 * Shows a list of FileDetail entries in a RecyclerView, with one holder kind for directories and
 * another for files. setItems copies the entries into the adapter's own list. getItemViewType then
 * gives each entry type 0 (directory) or 1 (file), and onCreateViewHolder builds the matching
 * holder. onBindViewHolder fills the holder and stores the entry as the row view's tag, so that
 * one shared click listener can read it back and pass it to the FileListener. setItems calls no
 * notify method, so the rows on screen change only when a caller notifies the adapter.
 */
package com.miretix.app.path.picker.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.book.format.FileDetail;
import app.book.format.FileListener;
import app.ui.holder.FolderDirHolder;
import app.ui.holder.FolderFileHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Owned by the adapter: setItems copies into this list rather than keeping the caller's list.
     */
    private final List<FileDetail> items = new ArrayList<>();
    /**
     * May be null, in which case row clicks are read and then dropped.
     */
    private FileListener listener;
    /**
     * A single listener instance serves every row; it learns which entry was tapped from the
     * view's tag, set in onBindViewHolder.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view != null) {
                Object tag = view.getTag();
                // A view whose tag is not a FileDetail, such as one never bound, produces no
                // callback.
                if (tag instanceof FileDetail) {
                    FileListener fileListener = FolderListAdapter.this.getListener();
                    if (fileListener != null) {
                        fileListener.accept((FileDetail) tag);
                    }
                }
            }
        }
    };

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        new Companion(null);
    }

    public FolderListAdapter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    public final FileListener getListener() {
        return this.listener;
    }

    public final void setListener(FileListener fileListener) {
        this.listener = fileListener;
    }

    public final void setItems(List<FileDetail> datas) {
        Intrinsics.checkParameterIsNotNull(datas, "datas");
        // The comparison is element by element, so a list with the same entries in the same order
        // is skipped. Passing the adapter's own list also returns here; without this check,
        // clear() would empty the source before addAll could copy it.
        if (Intrinsics.areEqual(datas, this.items)) {
            return;
        }
        this.items.clear();
        this.items.addAll(datas);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // onCreateViewHolder relies on these two values: 0 for a directory and 1 for anything
        // else.
        return this.items.get(i).isDirectory() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Any view type other than 0 gets a file holder.
        return i == 0 ? FolderDirHolder.Factory.create(this.context, parent) : FolderFileHolder.Factory.create(this.context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        FileDetail fileDetail = this.items.get(i);
        // A directory row receives only the name, while a file row receives the whole FileDetail.
        if (holder instanceof FolderDirHolder) {
            ((FolderDirHolder) holder).setName(fileDetail.getName());
        }
        if (holder instanceof FolderFileHolder) {
            ((FolderFileHolder) holder).bind(fileDetail);
        }
        View view = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
        // The tag is reset on every bind, so a recycled row view always carries the entry it now
        // shows, not the one it showed before.
        view.setTag(fileDetail);
        holder.itemView.setOnClickListener(this.clickListener);
    }
}
