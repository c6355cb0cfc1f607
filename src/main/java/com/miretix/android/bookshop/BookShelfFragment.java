package com.miretix.android.bookshop;

import com.miretix.reader.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.s;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TaskState;

import com.bumptech.glide.k;
import com.miretix.android.bookshop.adapter.BookShelfAdapter;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.BookshelfItem;
import com.miretix.android.bookshop.detail.ShelfViewModel;
import com.miretix.app.base.BaseFragment;

import d.a0.d.h;
import d.a0.d.n;
import d.a0.d.t;
import d.d0.i;
import d.v.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Three-column grid of the shared shelf. Taps and the add button go to the host's callback, and a
 * long press offers removal.
 */
public final class BookShelfFragment extends BaseFragment {
    /**
     * Entries line up with the getters: 0 is the shelf model and 1 the adapter.
     */
    static final i[] delegatedProperties;

    private final d.f_2 shelfModel = this.sharedModel("MODEL_BOOK_SHELF", ShelfViewModel.class);
    private BookFinder bookInfoProvider;
    private BookCallback shelfActionListener;
    private final d.f_2 adapter$delegate;
    private HashMap viewCache4;

    // Property metadata for the lazily delegated fields.
    static {
        i[] properties = new i[2];
        n shelfModelRef = new n(t.a(BookShelfFragment.class), "_shelfModel",
                "get_shelfModel()Lcom/miretix/android/bookshop/model/BookShelfModel;");
        t.a(shelfModelRef);
        properties[0] = shelfModelRef;
        n adapterRef = new n(t.a(BookShelfFragment.class), "_adapter",
                "get_adapter()Lcom/miretix/android/bookshop/adapter/BookShelfAdapter;");
        t.a(adapterRef);
        properties[1] = adapterRef;
        delegatedProperties = properties;
    }

    public BookShelfFragment() {
        super(com.miretix.reader.R.layout.fragment_book_shelf);
        final class AdapterFactory extends d.a0.d.i<BookShelfAdapter> implements d.a0.c.a_2<BookShelfAdapter> {

            AdapterFactory() {
                super(0);
            }

            @Override
            public final BookShelfAdapter a() {
                k glide = com.bumptech.glide.b_2.a(BookShelfFragment.this);
                h.a(glide, "Glide.with(this)");
                androidx.fragment.app.c_2 activity = BookShelfFragment.this.k();
                if (activity == null) {
                    h.a();
                }
                h.a(activity, "activity!!");
                return new BookShelfAdapter(activity, glide, true);
            }
        }
        this.adapter$delegate = this.lazyValue(new AdapterFactory());
    }

    private final BookShelfAdapter getAdapter() {
        d.f_2 delegate = this.adapter$delegate;
        i property = BookShelfFragment.delegatedProperties[1];
        return (BookShelfAdapter) delegate.getValue();
    }

    private final ShelfViewModel getShelfModel() {
        d.f_2 delegate = this.shelfModel;
        i property = BookShelfFragment.delegatedProperties[0];
        return (ShelfViewModel) delegate.getValue();
    }

    public static final BookShelfAdapter adapterOf(BookShelfFragment receiver) {
        return receiver.getAdapter();
    }

    public static final void onRemoveRequested(BookShelfFragment receiver, BookshelfItem item) {
        receiver.showRemoveDialog(item);
    }

    /**
     * The dialog has one label from a single string resource, so any choice removes the item. The
     * index and label are not checked.
     */
    private final void showRemoveDialog(BookshelfItem item) {
        Iterable labelIds = g.a(Integer.valueOf(com.miretix.reader.R.string.store_remove_shelf));
        ArrayList labelList = new ArrayList(g.a(labelIds, 10));
        for (Number labelId : (Iterable<Number>) labelIds) {
            int it = labelId.intValue();
            String label = this.a(it);
            labelList.add(label);
        }

        List value = (List) labelList;
        final class RemoveDialogListener extends d.a0.d.i implements d.a0.c.d_2 {
            RemoveDialogListener() {
                super(3);
            }

            @Override
            public Object a(Object dialog, Object index, Object label) {
                this.a(((DialogInterface) dialog), ((Number) index).intValue(), ((String) label));
                return d.t.a;

            }

            public final void a(DialogInterface dialog, int index, String label) {
                h.b(dialog, "dialog");
                h.b(label, "<anonymous parameter 2>");
                BookShelfFragment.shelfModelOf(BookShelfFragment.this).removeItem(item);
                dialog.dismiss();
            }
        }

        List labels = value;
        // The same list is passed as both arguments.
        this.showListDialog(labels, labels, new RemoveDialogListener());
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

    @Override
    protected void onInitData() {
        RecyclerView recycleView = (RecyclerView)this.getCachedView(R.id.recycleView);
        h.a(recycleView, "recycleView");
        androidx.fragment.app.c_2 activity = this.k();
        if (activity == null) {
            h.a();
        }

        // Fixed at three columns.
        recycleView.setLayoutManager(new GridLayoutManager(((Context)activity), 3));
        RecyclerView recycleView2 = (RecyclerView)this.getCachedView(R.id.recycleView);
        h.a(recycleView2, "recycleView");
        recycleView2.setAdapter(((androidx.recyclerview.widget.RecyclerView.Adapter)this.getAdapter()));
        final class ItemClickHandler extends d.a0.d.i implements d.a0.c.b_2 {
            ItemClickHandler() {
                super(1);
            }

            @Override
            public Object a(Object item) {
                this.a(((BookshelfItem)item));
                return d.t.a;

            }

            public final void a(BookshelfItem it) {
                h.b(it, "it");
                // If the host does not implement the callback, taps do nothing.
                BookCallback listener = BookShelfFragment.shelfActionListenerOf(BookShelfFragment.this);
                if (listener != null) {
                    listener.onBookSelected(it);
                }
            }
        }

        this.getAdapter().setOnItemClick(new ItemClickHandler());
        final class ItemLongClickHandler extends d.a0.d.i implements d.a0.c.b_2 {
            ItemLongClickHandler() {
                super(1);
            }

            @Override
            public Object a(Object item) {
                this.a(((BookshelfItem)item));
                return d.t.a;

            }

            public final void a(BookshelfItem it) {
                h.b(it, "it");
                // Long press asks for confirmation before removing from the shelf.
                BookShelfFragment.onRemoveRequested(BookShelfFragment.this, it);
            }
        }

        this.getAdapter().setOnItemLongClick(new ItemLongClickHandler());
        final class AddClickHandler extends d.a0.d.i implements d.a0.c.a_2 {
            AddClickHandler() {
                super(0);
            }

            @Override
            public Object a() {
                this.onAddClick();
                return d.t.a;
            }

            public final void onAddClick() {
                BookCallback listener = BookShelfFragment.shelfActionListenerOf(BookShelfFragment.this);
                // With no callback from the host, the add button does nothing.
                if (listener != null) {
                    listener.reset();
                }
            }
        }

        this.getAdapter().setOnAddClick(new AddClickHandler());
    }

    @Override
    public void Z() {
        super.Z();
        this.clearViewCache();
    }

    @Override
    public void a(Context context) {
        h.b(context, "context");
        // Each role is taken from the context only if it implements that interface, and the fields
        // are set before calling super. Otherwise store items are shown without book info, and
        // clicks are ignored.
        if (context instanceof BookFinder) {
            this.bookInfoProvider = ((BookFinder)context);
        }

        if (context instanceof BookCallback) {
            this.shelfActionListener = ((BookCallback)context);
        }

        super.a(context);
    }

    public View getCachedView(int id) {
        if (this.viewCache4 == null) {
            this.viewCache4 = new HashMap();
        }

        View view = (View)this.viewCache4.get(id);
        if (view == null) {
            View root = this.L();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache4.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache4;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        this.getShelfModel().getShelfState().a(this, new s<TaskState>() {
            @Override
            public final void a(TaskState state) {
                if (state != null && state.isRunning()) {
                    FrameLayout loadLayout = (FrameLayout)BookShelfFragment.this.getCachedView(R.id.loadLayout);
                    h.a(loadLayout, "loadLayout");
                    loadLayout.setVisibility(0);
                }

                if (state != null && state.isFinished()) {
                    FrameLayout loadLayout2 = (FrameLayout)BookShelfFragment.this.getCachedView(R.id.loadLayout);
                    h.a(loadLayout2, "loadLayout");
                    loadLayout2.setVisibility(8);
                }
            }
        });
        this.getShelfModel().getShelfItems().a(this, new s<List<? extends BookshelfItem>>() {
            @Override
            public final void a(List<? extends BookshelfItem> shelfItems) {
                // Builds one entry per shelf item, in the same order. Only store items look up
                // book info. Other items, or a missing finder or lookup result, get null info.
                if (shelfItems != null) {
                    BookShelfAdapter adapter = BookShelfFragment.adapterOf(BookShelfFragment.this);
                    List items = shelfItems;
                    ArrayList entries = new ArrayList(g.a(items, 10));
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

                    adapter.setItems(((List)entries));
                    BookShelfFragment.adapterOf(BookShelfFragment.this).notifyItemsChanged();
                }
            }
        });
        // Called after both observers are registered, so the first state and item updates reach
        // them.
        ShelfViewModel.refresh(this.getShelfModel(), null, 1, null);
    }
}
