package com.miretix.android.bookshop;

import com.miretix.reader.R;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.c_2;
import androidx.lifecycle.s;
import androidx.navigation.q;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TaskState;

import com.bumptech.glide.k;
import com.miretix.android.bookshop.adapter.BookListAdapter;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.detail.BookFilterViewModel;
import com.miretix.android.bookshop.detail.BookInfoViewModel;
import com.miretix.app.base.BaseFragment;

import d.a0.d.h;
import d.a0.d.n;
import d.a0.d.t;
import d.d0.i;

import java.util.HashMap;
import java.util.List;

/**
 * Screen for searching the shared book list by all fields, title or author. Results come from the
 * filter model and are shown in a list or as an empty state.
 */
public final class BookSearchFragment extends BaseFragment {
    /**
     * Entries line up with the getters: 0 is the book info model, 1 the filter model and 2 the
     * adapter. Keep the indices in step if a delegate is added.
     */
    static final i[] delegatedProperties;
    private int searchType;
    private HashMap viewCache;
    private final d.f_2 bookInfoModel = this.sharedModel("MODEL_BOOK_INFO", BookInfoViewModel.class);
    private final d.f_2 filterModel = this.localModel("book_filter_model", BookFilterViewModel.class);
    private final d.f_2 adapter$delegate;

    // Property metadata for the lazily delegated fields.
    static {
        i[] properties = new i[3];
        n bookInfoModelRef = new n(t.a(BookSearchFragment.class), "_bookInfoModel",
                "get_bookInfoModel()Lcom/miretix/android/bookshop/model/BookInfoModel;");
        t.a(bookInfoModelRef);
        properties[0] = bookInfoModelRef;
        n filterModelRef = new n(t.a(BookSearchFragment.class), "_bookFilterModel",
                "get_bookFilterModel()Lcom/miretix/android/bookshop/model/BookFilterModel;");
        t.a(filterModelRef);
        properties[1] = filterModelRef;
        n adapterRef = new n(t.a(BookSearchFragment.class), "_adapter",
                "get_adapter()Lcom/miretix/android/bookshop/adapter/BookInfoAdapter;");
        t.a(adapterRef);
        properties[2] = adapterRef;
        delegatedProperties = properties;
    }

    public BookSearchFragment() {
        super(com.miretix.reader.R.layout.fragment_search_bookshop);
        final class AdapterFactory extends d.a0.d.i<BookListAdapter> implements d.a0.c.a_2<BookListAdapter> {

            AdapterFactory() {
                super(0);
            }

            @Override
            public final BookListAdapter a() {
                k glide = com.bumptech.glide.b_2.a(BookSearchFragment.this);
                h.a(glide, "Glide.with(this)");
                c_2 activity = BookSearchFragment.this.k();
                if (activity == null) {
                    h.a();
                    throw null;
                }
                h.a(activity, "activity!!");
                return new BookListAdapter(activity, glide);
            }
        }
        // The adapter is built on first use, not here. At that point the host lookup must be
        // non-null, or the factory throws.
        this.adapter$delegate = this.lazyValue(new AdapterFactory());
    }

    private final BookListAdapter getAdapter() {
        d.f_2 delegate = this.adapter$delegate;
        i property = BookSearchFragment.delegatedProperties[2];
        return (BookListAdapter) delegate.getValue();
    }

    private final BookFilterViewModel getFilterModel() {
        d.f_2 delegate = this.filterModel;
        i property = BookSearchFragment.delegatedProperties[1];
        return (BookFilterViewModel) delegate.getValue();
    }

    private final BookInfoViewModel getBookInfoModel() {
        d.f_2 delegate = this.bookInfoModel;
        i property = BookSearchFragment.delegatedProperties[0];
        return (BookInfoViewModel) delegate.getValue();
    }

    public static final BookFilterViewModel filterModelOf(BookSearchFragment receiver) {
        return receiver.getFilterModel();
    }

    public static final void setSearchType(BookSearchFragment receiver, int type) {
        receiver.updateSearchType(type);
    }

    public static final void searchFor(BookSearchFragment receiver, String text) {
        receiver.updateSearch(text);
    }

    /**
     * Empty text shows the hint, search icon and lead layout, and hides the close button. It runs
     * no search, so the last results stay in the adapter. Any other text hides those views and
     * searches with the current type.
     */
    private final void updateSearch(String text) {
        if (text.length() == 0) {
            TextView textHint = (TextView) this.getCachedView(R.id.textHint);
            h.a(textHint, "textHint");
            textHint.setVisibility(0);
            ImageView imgSearch = (ImageView) this.getCachedView(R.id.imgSearch);
            h.a(imgSearch, "imgSearch");
            imgSearch.setVisibility(0);
            FrameLayout btnClose = (FrameLayout) this.getCachedView(R.id.btnClose);
            h.a(btnClose, "btnClose");
            btnClose.setVisibility(8);
        } else {
            TextView textHint = (TextView) this.getCachedView(R.id.textHint);
            h.a(textHint, "textHint");
            textHint.setVisibility(8);
            ImageView imgSearch = (ImageView) this.getCachedView(R.id.imgSearch);
            h.a(imgSearch, "imgSearch");
            imgSearch.setVisibility(8);
            FrameLayout btnClose = (FrameLayout) this.getCachedView(R.id.btnClose);
            h.a(btnClose, "btnClose");
            btnClose.setVisibility(0);
        }

        if (text.length() == 0) {
            FrameLayout leadLayout = (FrameLayout) this.getCachedView(R.id.leadLayout);
            h.a(leadLayout, "leadLayout");
            leadLayout.setVisibility(0);
        } else {
            FrameLayout leadLayout = (FrameLayout) this.getCachedView(R.id.leadLayout);
            h.a(leadLayout, "leadLayout");
            leadLayout.setVisibility(8);
            // Only new text starts a search. Changing the type alone does not re-run it.
            this.getFilterModel().search(text, this.searchType);
        }
    }

    /**
     * Type 1 uses the title hint and 2 the author hint. Any other value shows the "all" hint but
     * is still stored as given.
     */
    private final void updateSearchType(int type) {
        int hint = com.miretix.reader.R.string.store_search_all;
        if (type == 1) {
            hint = com.miretix.reader.R.string.store_search_title;
        } else if (type == 2) {
            hint = com.miretix.reader.R.string.store_search_author;
        }
        ((TextView) this.getCachedView(R.id.textHint)).setText(hint);
        // Stored last, so the next search uses the new type.
        this.searchType = type;
    }

    @Override
    protected void onInitData() {
        ((LinearLayout) this.getCachedView(R.id.mainLayout)).setOnClickListener(BookSearchNoOpClickListener.INSTANCE);
        ((EditText) this.getCachedView(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                h.b(text, "text");
                // Runs on every keystroke, so each change starts a new search. Clearing the field
                // goes through the empty-text branch.
                BookSearchFragment.searchFor(BookSearchFragment.this, text.toString());
            }
        });
        ((FrameLayout) this.getCachedView(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((EditText) BookSearchFragment.this.getCachedView(R.id.searchText)).setText("");
            }
        });
        ((TextView) this.getCachedView(R.id.btnAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BookSearchFragment.setSearchType(BookSearchFragment.this, 0);
            }
        });
        ((TextView) this.getCachedView(R.id.btnTitle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BookSearchFragment.setSearchType(BookSearchFragment.this, 1);
            }
        });
        ((TextView) this.getCachedView(R.id.btnAuthor)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BookSearchFragment.setSearchType(BookSearchFragment.this, 2);
            }
        });
        final class ItemClickHandler extends d.a0.d.i implements d.a0.c.b_2 {
            ItemClickHandler() {
                super(1);
            }

            @Override
            public Object a(Object item) {
                this.a(((BookInfo) item));
                return d.t.a;
            }

            public final void a(BookInfo it) {
                h.b(it, "it");
                BookDetailActivity.Companion companion = BookDetailActivity.Companion;
                c_2 activity = BookSearchFragment.this.k();
                if (activity == null) {
                    h.a();
                    throw null;
                }
                h.a(activity, "activity!!");
                companion.start(activity, it);
            }
        }

        // The click handler is set before the adapter is attached, so no item can be shown without
        // it.
        this.getAdapter().setOnItemClick(new ItemClickHandler());
        RecyclerView recycleView = (RecyclerView) this.getCachedView(R.id.recycleView);
        h.a(recycleView, "recycleView");
        c_2 activity = this.k();
        if (activity == null) {
            h.a();
            throw null;
        }
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView recycleView2 = (RecyclerView) this.getCachedView(R.id.recycleView);
        h.a(recycleView2, "recycleView");
        recycleView2.setAdapter(this.getAdapter());
        EditText searchText = (EditText) this.getCachedView(R.id.searchText);
        h.a(searchText, "searchText");
        this.showKeyboard(searchText);
        ((EditText) this.getCachedView(R.id.searchText)).setText("");
        // The search type is reset to "all" each time data is initialised, along with its hint.
        this.updateSearchType(0);
    }

    @Override
    public void Z() {
        super.Z();
        // After clearing, lookups go back to the root view rather than returning views cached
        // before this call.
        this.clearViewCache();
    }

    public final void showResults(List<BookInfo> infos) {
        h.b(infos, "infos");
        this.getAdapter().setItems(infos);
        this.getAdapter().notifyItemsChanged();
        // An empty list hides the list and shows the empty layout; any other list does the
        // reverse. The adapter is updated in both cases.
        if (infos.isEmpty()) {
            ViewGroup recycleView = (RecyclerView) this.getCachedView(R.id.recycleView);
            h.a(recycleView, "recycleView");
            recycleView.setVisibility(8);
            LinearLayout emptyLayout = (LinearLayout) this.getCachedView(R.id.emptyLayout);
            h.a(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(0);
        } else {
            ViewGroup recycleView = (RecyclerView) this.getCachedView(R.id.recycleView);
            h.a(recycleView, "recycleView");
            recycleView.setVisibility(0);
            LinearLayout emptyLayout = (LinearLayout) this.getCachedView(R.id.emptyLayout);
            h.a(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(8);
        }
    }

    /**
     * Caches views by id. If the root is null it returns null without caching. A null lookup
     * result is stored, but a later call finds null in the map and searches again.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.L();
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
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        ComponentActivity activity = this.p0();
        h.a(activity, "requireActivity()");
        activity.b().a(this, new androidx.activity.b_2(true) {
            @Override
            public void a() {
                // The keyboard is hidden before navigating so it does not stay open after leaving
                // this screen.
                BookSearchFragment.this.hideKeyboard();
                q.a((LinearLayout) BookSearchFragment.this.getCachedView(R.id.mainLayout)).d();
            }
        });
        this.getBookInfoModel().getBooks().a(this, new s() {
            @Override
            public void a(Object value) {
                this.a((List) value);
            }

            public final void a(List<BookInfo> list) {
                // A null list is ignored. Otherwise every change to the shared books becomes the
                // set the filter model searches.
                if (list != null) {
                    BookSearchFragment.filterModelOf(BookSearchFragment.this).setBooks(list);
                }
            }
        });
        this.getFilterModel().getSearchState().a(this, new s<TaskState>() {
            @Override
            public final void a(TaskState state) {
                // Running shows the loading overlay and finished hides it. Any other state, or
                // null, leaves it as it is.
                if (state != null && state.isRunning()) {
                    FrameLayout loadLayout = (FrameLayout) BookSearchFragment.this.getCachedView(R.id.loadLayout);
                    h.a(loadLayout, "loadLayout");
                    loadLayout.setVisibility(0);
                }

                if (state != null && state.isFinished()) {
                    FrameLayout loadLayout = (FrameLayout) BookSearchFragment.this.getCachedView(R.id.loadLayout);
                    h.a(loadLayout, "loadLayout");
                    loadLayout.setVisibility(8);
                }
            }
        });
        this.getFilterModel().getResults().a(this, new s() {
            @Override
            public void a(Object value) {
                this.a((List) value);
            }

            public final void a(List<BookInfo> list) {
                // Null results are ignored, so the list keeps its last contents.
                if (list != null) {
                    BookSearchFragment.this.showResults(list);
                }
            }
        });
    }
}
