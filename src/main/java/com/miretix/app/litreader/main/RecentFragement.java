/*
 * Shows the recently opened files as a list or a three-column grid and marks which of them are
 * favorites. Its data comes from the PageFileViewModel instance. onInitEvent observes the model's
 * load state, recent list and favorite list, and list changes rebuild the adapter items through
 * reloadFiles. reloadFiles reads the model's current values rather than the values delivered to
 * the observers. A shared CoverSettingsViewModel supplies the layout mode. Item clicks and menu
 * actions are forwarded to the FileListView host captured in onAttach.
 */
package com.miretix.app.litreader.main;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TaskState;
import app.book.format.FileDetail;
import app.reader.source.model.BookFileItem;
import app.reader.source.model.ViewMode;
import app.cover.viewmodel.CoverSettingsViewModel;
import app.cover.viewmodel.PageFileViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.litreader.main.e.FileItemData;
import com.miretix.app.litreader.main.e.FileListAdapter;
import com.miretix.reader.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class RecentFragement extends BaseFragment {
    private FileListView hostListener;
    private HashMap viewCache;
    /**
     * Taken from the PageFileViewModel companion's getInstance, not through lazyViewModel like the
     * source model.
     */
    private final PageFileViewModel viewModel = PageFileViewModel.companion.getInstance();
    private final Lazy sourceModelDelegate;
    private final Lazy fileAdapterDelegate;

    public RecentFragement() {
        super(R.layout.fragment_recent);
        this.sourceModelDelegate = lazyViewModel("TAG_FILE_SOURCE_MODEL", CoverSettingsViewModel.class);
        // Built on the first getFileAdapter call. Glide.with(this) ties image requests to this
        // fragment's lifecycle, and the builder throws if the fragment has no activity yet.
        this.fileAdapterDelegate = lazyValue(() -> {
            final RequestManager requestManager = Glide.with(this);
            final FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            return new FileListAdapter(activity, true, requestManager);
        });
    }

    private FileListAdapter getFileAdapter() {
        return (FileListAdapter) this.fileAdapterDelegate.getValue();
    }

    private CoverSettingsViewModel getSourceModel() {
        return (CoverSettingsViewModel) this.sourceModelDelegate.getValue();
    }

    /**
     * Rebuilds every adapter item from the model's current recent list. For example, recent paths
     * a.txt and b.pdf, with favorites holding only b.pdf, give items flagged false and true.
     */
    private void reloadFiles() {
        final List<BookFileItem> viewModelItems = this.viewModel.getRecentList();
        // A set makes the path check per item constant time. An item's flag is true only when its
        // detail path is among getFavoriteFileNames.
        final Set<String> fileSet = CollectionsKt.toSet(this.viewModel.getFavoriteFileNames());
        // The initial capacity is the list's size, or 10 for an Iterable that is not a Collection.
        final ArrayList<FileItemData> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(viewModelItems, 10));
        for (final BookFileItem item : viewModelItems) {
            list.add(FileItemData.factory.createFromItem(item, fileSet.contains(item.getDetail().getPath())));
        }
        this.getFileAdapter().updateItems(list);
    }

    /**
     * ViewMode.List gets a vertical LinearLayoutManager on the color_bg background. Every other
     * mode gets a three-column GridLayoutManager on a white background.
     */
    private void applyViewMode(final ViewMode viewMode) {
        final RecyclerView rv;
        final LinearLayoutManager manager;
        if (viewMode == ViewMode.List) {
            final FrameLayout mainLayout = (FrameLayout) this.findCachedView(R.id.mainLayout);
            final int colorCompat = this.getColorCompat(R.color.color_bg);
            mainLayout.setBackgroundColor(colorCompat);
            rv = (RecyclerView) this.findCachedView(R.id.recycleView);
            final FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            manager = new LinearLayoutManager(activity);
        }
        else {
            final FrameLayout mainLayout = (FrameLayout) this.findCachedView(R.id.mainLayout);
            final int colorCompat = this.getColorCompat(R.color.white);
            mainLayout.setBackgroundColor(colorCompat);
            rv = (RecyclerView) this.findCachedView(R.id.recycleView);
            final FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            manager = new GridLayoutManager(activity, 3);
        }
        // A new layout manager is made on each call, and the same lazily built adapter is set
        // again after it. Switching modes therefore keeps the adapter's items.
        rv.setLayoutManager(manager);
        final RecyclerView recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
        recycleView.setAdapter(this.getFileAdapter());
    }
    
    @Override
    protected void onInitData() {
        // The root layout gets a listener whose onClick does nothing, so taps on empty space are
        // consumed here.
        final FrameLayout mainLayout = (FrameLayout) this.findCachedView(R.id.mainLayout);
        final View.OnClickListener listener = RecentNoOpClickListener.INSTANCE;
        mainLayout.setOnClickListener(listener);
        // Item clicks go straight to the host's setFileOpenListener. With no host, they are
        // dropped.
        this.getFileAdapter().setOnFileClickListener(file -> {
            final FileListView hostListener = this.hostListener;
            if (hostListener != null) {
                hostListener.setFileOpenListener(file);
            }
            return Unit.INSTANCE;
        });
        // The menu action is forwarded only for items that carry a BookFileItem. It passes the
        // item's current favorite flag and true.
        this.getFileAdapter().setOnItemMenuListener(itemData -> {
            final BookFileItem fileItem = itemData.getFileItem();
            if (fileItem != null) {
                final FileListView hostListener = this.hostListener;
                if (hostListener != null) {
                    hostListener.setFileSelectState(fileItem, itemData.isFavorite(), true);
                }
            }
            return Unit.INSTANCE;
        });
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache drops views from the destroyed hierarchy, so lookups after the view
        // is recreated find the new views.
        this.clearViewCache();
    }
    
    @Override
    public void onAttach(final Context context) {
        // Only a context that implements FileListView becomes the host. Otherwise the loading,
        // selection and click callbacks have nobody to reach.
        if (context instanceof FileListView) {
            this.hostListener = (FileListView) context;
        }
        super.onAttach(context);
    }

    // Caches view lookups by id; returns null while the fragment has no view.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Returns null without caching while there is no view, either not yet created or
            // already destroyed.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A null findViewById result is stored but looked up again next time, because get then
            // returns null.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }
    
    /**
     * All four observers use the fragment as lifecycle owner and ignore null values.
     */
    @Override
    protected void onInitEvent() {
        this.viewModel.getLoadState().observe(this, new Observer<TaskState>() {
            @Override
            public void onChanged(final TaskState state) {
                // While loading runs, the adapter shows the localized loading text and the host is
                // told through onRefresh.
                if (state != null && state.isRunning()) {
                    final FileListAdapter fileAdapter = RecentFragement.this.getFileAdapter();
                    final String loadingText = RecentFragement.this.getString(R.string.loading);
                    fileAdapter.setLoading(true, loadingText);
                    final FileListView host = RecentFragement.this.hostListener;
                    if (host != null) {
                        host.onRefresh();
                    }
                }
                if (state != null && state.isFinished()) {
                    // The $default helper with mask 2 leaves the text argument at its Kotlin
                    // default while it turns loading off. The host then gets onSelectionEnd.
                    FileListAdapter.setLoading$default(RecentFragement.this.getFileAdapter(), false, null, 2, null);
                    final FileListView host = RecentFragement.this.hostListener;
                    if (host != null) {
                        host.onSelectionEnd();
                    }
                }
            }
        });
        this.viewModel.getRecentDetails().observe(this, new Observer<List<? extends BookFileItem>>() {
            @Override
            public void onChanged(final List<? extends BookFileItem> list) {
                // The unchecked cast only narrows the wildcard type; no elements are checked.
                this.onListChanged((List<BookFileItem>) list);
            }
            
            public final void onListChanged(final List<BookFileItem> list) {
                // An empty list only swaps visibility and skips reloadFiles, so the adapter keeps
                // its previous items.
                if (list != null) {
                    if (list.isEmpty()) {
                        final RecyclerView recycleView = (RecyclerView) RecentFragement.this.findCachedView(R.id.recycleView);
                        recycleView.setVisibility(View.GONE);
                        final LinearLayout emptyLayout = (LinearLayout) RecentFragement.this.findCachedView(R.id.emptyLayout);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        final RecyclerView recycleView = (RecyclerView) RecentFragement.this.findCachedView(R.id.recycleView);
                        recycleView.setVisibility(View.VISIBLE);
                        final LinearLayout emptyLayout = (LinearLayout) RecentFragement.this.findCachedView(R.id.emptyLayout);
                        emptyLayout.setVisibility(View.GONE);
                        // reloadFiles reads getRecentList from the model. The list passed here
                        // only decides between the empty and the non-empty layout.
                        RecentFragement.this.reloadFiles();
                    }
                }
            }
        });
        this.viewModel.getFavoritePageInfos().observe(this, new Observer<List<? extends FileDetail>>() {
            @Override
            public void onChanged(final List<? extends FileDetail> list) {
                this.onFilesChanged((List<FileDetail>) list);
            }
            
            public final void onFilesChanged(final List<FileDetail> list) {
                if (list != null) {
                    // Any non-null favorites list, even an empty one, refreshes the favorite flags
                    // of the recent items. Its contents are not read here.
                    RecentFragement.this.reloadFiles();
                }
            }
        });
        this.getSourceModel().getLayoutModeLiveData().observe(this, new Observer<ViewMode>() {
            @Override
            public void onChanged(final ViewMode viewMode) {
                if (viewMode != null) {
                    // Each layout mode change builds a new layout manager and sets the adapter
                    // again.
                    RecentFragement.this.applyViewMode(viewMode);
                }
            }
        });
    }
}
