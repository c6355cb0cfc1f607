/*
 * Lays out every item of a RecyclerView adapter as a plain child of a LinearLayout, without
 * recycling or scrolling. setAdapter moves a data observer onto the new adapter and populates at
 * once. A full data-set change rebuilds every child by creating and binding a fresh holder for
 * each position. Only onChanged is overridden, so range notifications leave the children as they
 * are.
 */
package com.miretix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FixListView extends LinearLayout {
    /**
     * Null until setAdapter, and populate does nothing while it is null.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final DataChangeObserver dataObserver = new DataChangeObserver();

    // Rebuilds the child views whenever the adapter reports a change
    private final class DataChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            populate();
        }
    }

    public FixListView(Context context) {
        this(context, null, 0, 6, null);
    }

    public FixListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public FixListView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Example: an adapter with five rows yields five children, each from a new holder of that
     * row's view type bound at its position.
     */
    private final void populate() {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = this.adapter;
        if (adapter != null) {
            removeAllViews();
            // With zero items the loop is skipped, so the layout stays empty after removeAllViews.
            if (adapter.getItemCount() > 0) {
                int count = adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    int type = adapter.getItemViewType(i);
                    RecyclerView.ViewHolder holder = adapter.createViewHolder(this, type);
                    Intrinsics.checkExpressionValueIsNotNull(holder, "adapter.createViewHolder(this, type)");
                    adapter.bindViewHolder(holder, i);
                    addView(holder.itemView);
                }
            }
        }
    }

    public final void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        // The observer leaves the previous adapter (which may be this one) and is registered
        // before the first populate, so changes reported after this call rebuild the children.
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(this.dataObserver);
        }
        adapter.registerAdapterDataObserver(this.dataObserver);
        this.adapter = adapter;
        populate();
    }

    public FixListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }
}
