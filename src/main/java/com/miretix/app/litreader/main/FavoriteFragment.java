/*
 * Shows the favorite books from the shared page-file view model as a list or as a three-column
 * grid, and passes open and menu taps to the host activity. The observers set in onInitEvent drive
 * the screen. Load state turns the adapter's loading row on and off and notifies the host. The
 * favorites stream switches between the list and an empty layout and refills the adapter. The
 * layout mode from the cover settings model swaps the layout manager. Views come from a cache for
 * each fragment, which onDestroyView clears. Host calls happen only when the activity implements
 * FileListView.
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
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class FavoriteFragment extends BaseFragment {
    /**
     * The settings model is created on the first getSourceModel call, not at construction.
     */
    private final Lazy sourceModel = this.lazyViewModel("TAG_FILE_SOURCE_MODEL", CoverSettingsViewModel.class);
    /**
     * The same shared instance that MyApplication loads page infos into and connects to the read
     * receiver.
     */
    private final PageFileViewModel fileRepository = PageFileViewModel.Companion.getInstance();
    /**
     * Set in onAttach only when the context implements FileListView. Every use checks it for null,
     * so a host without that interface gets no open, menu, refresh or selection-end calls.
     */
    private FileListView callback;
    /**
     * Maps view ids to found views. It is created on the first lookup and cleared when the view is
     * destroyed.
     */
    private HashMap viewCache;

    private final CoverSettingsViewModel getSourceModel() {
        Lazy lazy = this.sourceModel;
        KProperty property = propertyRefs[0];
        return (CoverSettingsViewModel) lazy.getValue();
    }

    /**
     * Refills the adapter from the repository's getFavoriteList, not from the list sent to the
     * favorites observer. Each item is built with the second argument set to true.
     */
    private final void loadFileItems() {
        Iterable files = this.fileRepository.getFavoriteList();
        // Presized to the favorites count; 10 is used only when the size is unknown.
        List dataList = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
        Iterator iterator = files.iterator();

        while (iterator.hasNext()) {
            BookFileItem file = (BookFileItem) iterator.next();
            dataList.add(FileItemData.factory.createFromItem(file, true));
        }

        this.getFileAdapter().updateItems(dataList);
    }

    private final FileListAdapter getFileAdapter() {
        Lazy lazy = this.fileAdapter;
        KProperty property = propertyRefs[1];
        return (FileListAdapter) lazy.getValue();
    }

    /**
     * ViewMode.List gives a vertical linear list on the color_bg background. Any other mode gives
     * a 3-column grid on a white background.
     */
    private final void applyLayoutMode(ViewMode mode) {
        RecyclerView recycleView;
        LinearLayoutManager man;
        if (mode == ViewMode.List) {
            ((FrameLayout) this.findCachedView(R.id.mainLayout)).setBackgroundColor(this.getColorCompat(R.color.color_bg));
            recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
            Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
            FragmentActivity activity = this.getActivity();
            // The fragment must be attached here; with no activity, this throws
            // NullPointerException.
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            man = new LinearLayoutManager(activity);
        } else {
            ((FrameLayout) this.findCachedView(R.id.mainLayout)).setBackgroundColor(this.getColorCompat(R.color.white));
            recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
            Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            man = new GridLayoutManager(activity, 3);
        }

        // The adapter is set after the layout manager on every mode change, so the first call also
        // attaches it to the RecyclerView.
        recycleView.setLayoutManager(man);
        recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
        recycleView.setAdapter(this.getFileAdapter());
    }

    /**
     * Gives the root layout a click listener that does nothing, so taps on empty space stop here.
     * It then connects the adapter's taps. A file tap asks the host to open that file. A menu tap
     * passes the file and its favorite state to the host's select handler, with false as the third
     * argument.
     */
    @Override
    protected void onInitData() {
        ((FrameLayout) this.findCachedView(R.id.mainLayout)).setOnClickListener(NoOpClickListener.INSTANCE);
        final class OpenFileAction extends Lambda implements Function1 {
            OpenFileAction() {
                super(1);
            }

            @Override
            public Object invoke(Object file) {
                this.invoke((BookFileItem) file);
                return Unit.INSTANCE;
            }

            public final void invoke(final BookFileItem file) {
                Intrinsics.checkParameterIsNotNull(file, "file");
                final FileListView listView;
                // With no host callback, the tap is ignored.
                if ((listView = FavoriteFragment.this.callback) != null) {
                    listView.setFileOpenListener(file);
                }

            }
        }
        this.getFileAdapter().setOnFileClickListener(new OpenFileAction());
        final class ItemMenuAction extends Lambda implements Function1 {
            ItemMenuAction() {
                super(1);
            }

            @Override
            public Object invoke(Object item) {
                this.invoke((FileItemData) item);
                return Unit.INSTANCE;
            }

            public final void invoke(final FileItemData it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                BookFileItem file = it.getFileItem();
                // Items that carry no file item are ignored.
                if (file != null) {
                    FileListView listView;
                    if ((listView = FavoriteFragment.this.callback) != null) {
                        listView.setFileSelectState(file, it.isFavorite(), false);
                    }
                }

            }
        }
        this.getFileAdapter().setOnItemMenuListener(new ItemMenuAction());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * A context that does not implement FileListView leaves callback unchanged.
     */
    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (context instanceof FileListView) {
            this.callback = (FileListView) context;
        }

        super.onAttach(context);
    }

    /**
     * Returns the view for an id from the cache, or else from the current root view; it returns
     * null when the fragment has no view. On a miss the findViewById result is stored even when
     * null, and a null entry is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View findViewById = (View) this.viewCache.get(id);
        if (findViewById == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            findViewById = root.findViewById(id);
            this.viewCache.put(id, findViewById);
        }

        return findViewById;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        // Each observer uses the fragment as lifecycle owner, so updates stop once the fragment is
        // destroyed.
        this.fileRepository.getLoadState().observe(this, new Observer<TaskState>() {
            @Override
            public final void onChanged(TaskState taskState) {
                // Null states are ignored. Running and finished are checked separately, so a state
                // that reports both would show the loading row and then clear it.
                if (taskState != null) {
                    if (taskState.isRunning()) {
                        FileListAdapter adapter = FavoriteFragment.this.getFileAdapter();
                        String loading = FavoriteFragment.this.getString(R.string.loading);
                        Intrinsics.checkExpressionValueIsNotNull(loading, "getString(R.string.loading)");
                        adapter.setLoading(true, loading);
                        FileListView listView;
                        if ((listView = FavoriteFragment.this.callback) != null) {
                            listView.onRefresh();
                        }
                    }

                    if (taskState.isFinished()) {
                        // the loading text keeps its default value
                        FileListAdapter.setLoading$default(FavoriteFragment.this.getFileAdapter(), false, null, 2, null);
                        FileListView listView;
                        if ((listView = FavoriteFragment.this.callback) != null) {
                            listView.onSelectionEnd();
                        }
                    }

                }
            }
        });
        this.fileRepository.getFavorites().observe(this, new Observer() {
            @Override
            public void onChanged(Object list) {
                onChanged((List) list);
            }

            public final void onChanged(List<BookFileItem> list) {
                if (list != null) {
                    // An empty list hides the recycler and shows the empty layout but leaves the
                    // adapter's old items in place.
                    if (list.isEmpty()) {
                        RecyclerView recycleView = (RecyclerView) FavoriteFragment.this.findCachedView(R.id.recycleView);
                        Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
                        recycleView.setVisibility(View.GONE);
                        LinearLayout emptyLayout = (LinearLayout) FavoriteFragment.this.findCachedView(R.id.emptyLayout);
                        Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        RecyclerView recycleView = (RecyclerView) FavoriteFragment.this.findCachedView(R.id.recycleView);
                        Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
                        recycleView.setVisibility(View.VISIBLE);
                        LinearLayout emptyLayout = (LinearLayout) FavoriteFragment.this.findCachedView(R.id.emptyLayout);
                        Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
                        emptyLayout.setVisibility(View.GONE);
                        FavoriteFragment.this.loadFileItems();
                    }
                }
            }
        });
        // Null modes are ignored; each non-null mode rebuilds the layout manager and sets the
        // adapter again.
        this.getSourceModel().getLayoutModeLiveData().observe(this, new Observer<ViewMode>() {
            @Override
            public final void onChanged(ViewMode mode) {
                if (mode != null) {
                    FavoriteFragment.this.applyLayoutMode(mode);
                }

            }
        });
    }

    /**
     * The adapter is created on the first getFileAdapter call, because it needs the activity,
     * which exists only after attach. Calling it while detached throws NullPointerException.
     */
    public FavoriteFragment() {
        super(R.layout.fragment_favorite);
        final class AdapterFactory extends Lambda<FileListAdapter> implements Function0<FileListAdapter> {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final FileListAdapter invoke() {
                // Glide is bound to the fragment, so image requests follow the fragment's
                // lifecycle.
                RequestManager requestManager = Glide.with(FavoriteFragment.this);
                Intrinsics.checkExpressionValueIsNotNull(requestManager, "Glide.with(this)");
                FragmentActivity activity;
                if ((activity = FavoriteFragment.this.getActivity()) != null) {
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    return new FileListAdapter(activity, true, requestManager);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        }
        fileAdapter = this.lazyValue(new AdapterFactory());
    }

    /**
     * Index 0 backs getSourceModel and index 1 backs getFileAdapter. Both are filled in the
     * static block below.
     */
    static final KProperty[] propertyRefs;

    static {
        // Each reference is registered with Reflection.property1 before it is stored in the array.
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl sourceModelRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FavoriteFragment.class), "_sourceModel",
                "get_sourceModel()Lcom/miretix/app/reader/com/model/FileSourceModel;");
        Reflection.property1(sourceModelRef);
        properties[0] = sourceModelRef;
        PropertyReference1Impl fileAdapterRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FavoriteFragment.class), "_fileAdapter",
                "get_fileAdapter()Lcom/miretix/app/litreader/main/adapter/FileGroupAdatper;");
        Reflection.property1(fileAdapterRef);
        properties[1] = fileAdapterRef;
        propertyRefs = properties;
    }

    /**
     * Assigned in the constructor through lazyValue; it is an instance field, so declaring it
     * after the static block has no effect on when it is set.
     */
    private final Lazy fileAdapter;
}
