/*
 * Shows the user's shelf as a three-column grid of the items held in an activity-shared shelf
 * model. When the model's item list changes, each item is paired with catalogue details looked up
 * through the host's BookFinder, only for store items, and the adapter is redrawn. Taps and the
 * add tile go to the host's BookCallback, while long presses open a dialog that removes the item
 * through the shelf model. The host is captured in onAttach, the grid is wired in onInitData, and
 * onInitEvent observes the model and then asks it to load the shelf.
 */
package com.miretix.android.bookshop;

import com.miretix.reader.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TaskState;

import com.bumptech.glide.RequestManager;
import com.miretix.android.bookshop.adapter.BookShelfAdapter;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.BookshelfItem;
import com.miretix.android.bookshop.detail.ShelfViewModel;
import com.miretix.app.base.BaseFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BookShelfFragment extends BaseFragment {
    /**
     * Property references for the two lazy fields: index 0 is the shelf model and 1 the adapter.
     */
    static final KProperty[] delegatedProperties;

    /**
     * Shelf model under the key MODEL_BOOK_SHELF, taken from the activity's store, so other
     * fragments of the same activity asking with that key get this same instance.
     */
    private final kotlin.Lazy shelfModel = this.sharedModel("MODEL_BOOK_SHELF", ShelfViewModel.class);
    /**
     * Host activity when it implements BookFinder, set in onAttach; while null, store items are
     * shown without catalogue details.
     */
    private BookFinder bookInfoProvider;
    /**
     * Host activity when it implements BookCallback; while null, taps and the add tile do nothing.
     */
    private BookCallback shelfActionListener;
    private final kotlin.Lazy adapter;
    private HashMap viewCache;

    // Property metadata for the lazily delegated fields.
    static {
        KProperty[] properties = new KProperty[2];
        PropertyReference1Impl shelfModelRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookShelfFragment.class), "_shelfModel",
                "get_shelfModel()Lcom/miretix/android/bookshop/model/BookShelfModel;");
        Reflection.property1(shelfModelRef);
        properties[0] = shelfModelRef;
        PropertyReference1Impl adapterRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookShelfFragment.class), "_adapter",
                "get_adapter()Lcom/miretix/android/bookshop/adapter/BookShelfAdapter;");
        Reflection.property1(adapterRef);
        properties[1] = adapterRef;
        delegatedProperties = properties;
    }

    /**
     * Only wraps the adapter factory here, because the host activity it needs is not available
     * until attach.
     */
    public BookShelfFragment() {
        super(com.miretix.reader.R.layout.fragment_book_shelf);
        final class AdapterFactory extends kotlin.jvm.internal.Lambda<BookShelfAdapter> implements kotlin.jvm.functions.Function0<BookShelfAdapter> {

            AdapterFactory() {
                super(0);
            }

            @Override
            public final BookShelfAdapter invoke() {
                RequestManager glide = com.bumptech.glide.Glide.with(BookShelfFragment.this);
                Intrinsics.checkExpressionValueIsNotNull(glide, "Glide.with(this)");
                androidx.fragment.app.FragmentActivity activity = BookShelfFragment.this.getActivity();
                // Throws a NullPointerException when detached, so the adapter must first be read
                // while attached.
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                return new BookShelfAdapter(activity, glide, true);
            }
        }
        this.adapter = this.lazyValue(new AdapterFactory());
    }

    /**
     * Both getters return their lazy value, building it on the first call.
     */
    private final BookShelfAdapter getAdapter() {
        kotlin.Lazy delegate = this.adapter;
        KProperty property = BookShelfFragment.delegatedProperties[1];
        return (BookShelfAdapter) delegate.getValue();
    }

    private final ShelfViewModel getShelfModel() {
        kotlin.Lazy delegate = this.shelfModel;
        KProperty property = BookShelfFragment.delegatedProperties[0];
        return (ShelfViewModel) delegate.getValue();
    }

    /**
     * Static bridges for the listener classes below; each one reads or forwards to an instance
     * member.
     */
    public static final BookShelfAdapter adapterOf(BookShelfFragment receiver) {
        return receiver.getAdapter();
    }

    public static final void onRemoveRequested(BookShelfFragment receiver, BookshelfItem item) {
        receiver.showRemoveDialog(item);
    }

    /**
     * Turns the single label resource into strings and shows a choice dialog with them. Picking
     * the entry removes the item from the shelf model and dismisses the dialog; the chosen index
     * and label are not examined.
     */
    private final void showRemoveDialog(BookshelfItem item) {
        Iterable labelIds = CollectionsKt.listOf(Integer.valueOf(com.miretix.reader.R.string.store_remove_shelf));
        // collectionSizeOrDefault gives the source's size for a collection, so the default of 10
        // is unused here.
        ArrayList labelList = new ArrayList(CollectionsKt.collectionSizeOrDefault(labelIds, 10));
        for (Number labelId : (Iterable<Number>) labelIds) {
            int it = labelId.intValue();
            String label = this.getString(it);
            labelList.add(label);
        }

        List value = (List) labelList;
        final class RemoveDialogListener extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
            RemoveDialogListener() {
                super(3);
            }

            @Override
            public Object invoke(Object dialog, Object index, Object label) {
                this.onRemoveChosen(((DialogInterface) dialog), ((Number) index).intValue(), ((String) label));
                return kotlin.Unit.INSTANCE;

            }

            public final void onRemoveChosen(DialogInterface dialog, int index, String label) {
                Intrinsics.checkParameterIsNotNull(dialog, "dialog");
                Intrinsics.checkParameterIsNotNull(label, "<anonymous parameter 2>");
                // item is the parameter captured from showRemoveDialog, so the removal always
                // targets the long-pressed item.
                BookShelfFragment.shelfModelOf(BookShelfFragment.this).removeItem(item);
                dialog.dismiss();
            }
        }

        List labels = value;
        // The same label list is passed as both list arguments of showSelectDialog.
        this.showSelectDialog(labels, labels, new RemoveDialogListener());
    }

    public static final BookFinder infoProviderOf(BookShelfFragment receiver) {
        return receiver.bookInfoProvider;
    }

    public static final BookCallback shelfActionListenerOf(BookShelfFragment receiver) {
        return receiver.shelfActionListener;
    }

    public static final ShelfViewModel shelfModelOf(BookShelfFragment receiver) {
        return receiver.getShelfModel();
    }

    /**
     * Sets up a three-column grid, which throws a NullPointerException if called while detached,
     * then sets the tap, long-press and add-tile callbacks.
     */
    @Override
    protected void onInitData() {
        RecyclerView recycleView = (RecyclerView)this.getCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        recycleView.setLayoutManager(new GridLayoutManager(((Context)activity), 3));
        RecyclerView recycleView2 = (RecyclerView)this.getCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView2, "recycleView");
        recycleView2.setAdapter(((androidx.recyclerview.widget.RecyclerView.Adapter)this.getAdapter()));
        final class ItemClickHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            ItemClickHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object item) {
                this.onItemClick(((BookshelfItem)item));
                return kotlin.Unit.INSTANCE;

            }

            /**
             * A tap goes to the host's onBookSelected and is dropped when there is no BookCallback
             * host.
             */
            public final void onItemClick(BookshelfItem it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                BookCallback listener = BookShelfFragment.shelfActionListenerOf(BookShelfFragment.this);
                if (listener != null) {
                    listener.onBookSelected(it);
                }
            }
        }

        this.getAdapter().setOnItemClickListener(new ItemClickHandler());
        final class ItemLongClickHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            ItemLongClickHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object item) {
                this.onItemLongClick(((BookshelfItem)item));
                return kotlin.Unit.INSTANCE;

            }

            /**
             * A long press always opens the remove dialog, whether or not there is a host
             * listener.
             */
            public final void onItemLongClick(BookshelfItem it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                BookShelfFragment.onRemoveRequested(BookShelfFragment.this, it);
            }
        }

        this.getAdapter().setOnItemLongClickListener(new ItemLongClickHandler());
        final class AddClickHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            AddClickHandler() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.onAddClick();
                return kotlin.Unit.INSTANCE;
            }

            /**
             * The add tile calls the host's reset, which BookShopActivity implements by popping
             * back to its placeholder destination.
             */
            public final void onAddClick() {
                BookCallback listener = BookShelfFragment.shelfActionListenerOf(BookShelfFragment.this);
                if (listener != null) {
                    listener.reset();
                }
            }
        }

        this.getAdapter().setAddClickListener(new AddClickHandler());
    }

    /**
     * Empties the view cache so that a recreated view is looked up afresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Both host roles are captured before super.onAttach, each on its own: a host implementing
     * only BookCallback still gets taps but provides no catalogue lookups.
     */
    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (context instanceof BookFinder) {
            this.bookInfoProvider = ((BookFinder)context);
        }

        if (context instanceof BookCallback) {
            this.shelfActionListener = ((BookCallback)context);
        }

        super.onAttach(context);
    }

    /**
     * The shelf model shared by every screen (ShelfViewModel.Companion), kept under key here.
     */
    private kotlin.Lazy sharedModel(final String key, final Class<ShelfViewModel> modelClass) {
        // requireActivity throws IllegalStateException when detached, so the shelf model must
        // first be read while attached; getSharedFactory is only used to create the model when the
        // activity's store has none under the key yet.
        return lazyValue(new kotlin.jvm.functions.Function0<ShelfViewModel>() {
            @Override
            public ShelfViewModel invoke() {
                return new androidx.lifecycle.ViewModelProvider(requireActivity(),
                        ShelfViewModel.getSharedFactory()).get(key, modelClass);
            }
        });
    }

    /**
     * Caches findViewById results by id. Returns null without caching when there is no view root;
     * a null result is stored but looked up again on the next call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        // Empties the map without dropping it.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Observes shelf state and items with this fragment as owner, then starts the shelf load.
     */
    @Override
    protected void onInitEvent() {
        this.getShelfModel().getShelfState().observe(this, new Observer<TaskState>() {
            @Override
            public final void onChanged(TaskState state) {
                // Running shows the overlay and finished hides it. A state reporting both ends
                // hidden because the hide runs last; a null state, or one that is neither, leaves
                // the overlay unchanged.
                if (state != null && state.isRunning()) {
                    FrameLayout loadLayout = (FrameLayout)BookShelfFragment.this.getCachedView(R.id.loadLayout);
                    Intrinsics.checkExpressionValueIsNotNull(loadLayout, "loadLayout");
                    loadLayout.setVisibility(View.VISIBLE);
                }

                if (state != null && state.isFinished()) {
                    FrameLayout loadLayout2 = (FrameLayout)BookShelfFragment.this.getCachedView(R.id.loadLayout);
                    Intrinsics.checkExpressionValueIsNotNull(loadLayout2, "loadLayout");
                    loadLayout2.setVisibility(View.GONE);
                }
            }
        });
        this.getShelfModel().getShelfItems().observe(this, new Observer<List<? extends BookshelfItem>>() {
            @Override
            public final void onChanged(List<? extends BookshelfItem> shelfItems) {
                // Builds one ShelfEntry per item, in order: store items get the finder's result
                // for their id, or null when there is no finder, and other items always get null.
                // For example, a store item and a local file give (store item, its info) and (file
                // item, null).
                if (shelfItems != null) {
                    BookShelfAdapter adapter = BookShelfFragment.adapterOf(BookShelfFragment.this);
                    List items = shelfItems;
                    ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
                    for (Object item : items) {
                        BookshelfItem it = (BookshelfItem)item;
                        BookInfo info = null;
                        if (it instanceof BookshelfItem.StoreItem) {
                            BookFinder finder = BookShelfFragment.infoProviderOf(BookShelfFragment.this);
                            if (finder != null) {
                                info = finder.findBook(((BookshelfItem.StoreItem)it).getBookId());
                            }
                        }

                        BookShelfAdapter.ShelfEntry entry = new BookShelfAdapter.ShelfEntry(it, info);
                        entries.add(entry);
                    }

                    // The whole item list is replaced and redrawn; null lists are ignored.
                    adapter.setItems(((List)entries));
                    BookShelfFragment.adapterOf(BookShelfFragment.this).notifyDataSetChanged();
                }
            }
        });
        // Kotlin default-argument call: mask 1 marks the first parameter as omitted, so loadShelf
        // uses its default value for it.
        ShelfViewModel.loadShelf$default(this.getShelfModel(), null, 1, null);
    }
}
