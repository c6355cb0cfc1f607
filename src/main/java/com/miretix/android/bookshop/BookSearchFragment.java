/*
 * Shows a search screen over the book catalogue. Each edit of the search box calls updateSearch,
 * which toggles the hint, search icon, close button and lead layout. For non-empty text it also
 * asks the filter model to filter by that text and the current searchType. The catalogue arrives
 * through the book info model, whose book list is copied into the filter model; the filter model's
 * results feed showResults, and its task state drives the loading overlay. onInitData wires the
 * views and needs the fragment attached to an activity, and onInitEvent registers the observers
 * and the back handler.
 */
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
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TaskState;

import com.bumptech.glide.RequestManager;
import com.miretix.android.bookshop.adapter.BookInfoAdapter;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.detail.BookFilterViewModel;
import com.miretix.android.bookshop.detail.BookInfoViewModel;
import com.miretix.app.base.AppViewModelFactory;
import com.miretix.app.base.BaseActivity;
import com.miretix.app.base.BaseFragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;
import java.util.List;

public final class BookSearchFragment extends BaseFragment {
    /**
     * Kotlin property references for the three lazy fields, filled in the static block: index 0 is
     * the book info model, 1 the filter model and 2 the adapter, and each getter below reads its
     * own index.
     */
    static final KProperty[] delegatedProperties;
    /**
     * Search type passed with every query; the All, Title and Author buttons set it to 0, 1 and 2,
     * and it starts at 0.
     */
    private int searchType;
    /**
     * Map from view id to view, filled by getCachedView; stays null until the first lookup.
     */
    private HashMap viewCache;
    /**
     * Catalogue model under the key MODEL_BOOK_INFO, the same key BookShopActivity.findBook reads
     * from its own provider; onInitEvent copies its book list into the filter model.
     */
    private final kotlin.Lazy bookInfoModel = this.activityViewModel("MODEL_BOOK_INFO", BookInfoViewModel.class);
    private final kotlin.Lazy filterModel = this.localModel("book_filter_model", BookFilterViewModel.class);
    /**
     * Adapter for the result list, built on the first getAdapter call by the factory set up in the
     * constructor.
     */
    private final kotlin.Lazy adapter;

    // Property metadata for the lazily delegated fields.
    static {
        KProperty[] properties = new KProperty[3];
        PropertyReference1Impl bookInfoModelRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookSearchFragment.class), "_bookInfoModel",
                "get_bookInfoModel()Lcom/miretix/android/bookshop/model/BookInfoModel;");
        Reflection.property1(bookInfoModelRef);
        properties[0] = bookInfoModelRef;
        PropertyReference1Impl filterModelRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookSearchFragment.class), "_bookFilterModel",
                "get_bookFilterModel()Lcom/miretix/android/bookshop/model/BookFilterModel;");
        Reflection.property1(filterModelRef);
        properties[1] = filterModelRef;
        PropertyReference1Impl adapterRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookSearchFragment.class), "_adapter",
                "get_adapter()Lcom/miretix/android/bookshop/adapter/BookInfoAdapter;");
        Reflection.property1(adapterRef);
        properties[2] = adapterRef;
        delegatedProperties = properties;
    }

    /**
     * The layout id goes to BaseFragment. The adapter is only wrapped in a lazy value here because
     * building it needs the host activity, which getActivity does not return during construction.
     */
    public BookSearchFragment() {
        super(R.layout.fragment_search_bookshop);
        final class AdapterFactory extends kotlin.jvm.internal.Lambda<BookInfoAdapter> implements kotlin.jvm.functions.Function0<BookInfoAdapter> {

            AdapterFactory() {
                super(0);
            }

            @Override
            public final BookInfoAdapter invoke() {
                // Glide request manager bound to this fragment, so image loads follow the
                // fragment's lifecycle.
                RequestManager glide = com.bumptech.glide.Glide.with(BookSearchFragment.this);
                Intrinsics.checkExpressionValueIsNotNull(glide, "Glide.with(this)");
                FragmentActivity activity = BookSearchFragment.this.getActivity();
                // getActivity is null while detached, and the factory then throws a
                // NullPointerException, so the first getAdapter call must come while attached, as
                // it does in onInitData.
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                return new BookInfoAdapter(activity, glide);
            }
        }
        this.adapter = this.lazyValue(new AdapterFactory());
    }

    /**
     * Each of the three getters returns its lazy value, creating it on the first call.
     */
    private final BookInfoAdapter getAdapter() {
        kotlin.Lazy delegate = this.adapter;
        KProperty property = BookSearchFragment.delegatedProperties[2];
        return (BookInfoAdapter) delegate.getValue();
    }

    private final BookFilterViewModel getFilterModel() {
        kotlin.Lazy delegate = this.filterModel;
        KProperty property = BookSearchFragment.delegatedProperties[1];
        return (BookFilterViewModel) delegate.getValue();
    }

    private final BookInfoViewModel getBookInfoModel() {
        kotlin.Lazy delegate = this.bookInfoModel;
        KProperty property = BookSearchFragment.delegatedProperties[0];
        return (BookInfoViewModel) delegate.getValue();
    }

    /**
     * Static bridges let the listener classes reach private members; each one only forwards to its
     * instance method.
     */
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
     * Empty text restores the idle look: hint, search icon and lead layout visible, close button
     * gone, and no filter call, so the adapter keeps the last results. Any other text, for example
     * "ab" with searchType 2, hides those views, shows the close button and ends in filter("ab",
     * 2).
     */
    private final void updateSearch(String text) {
        if (text.length() == 0) {
            TextView textHint = (TextView) this.getCachedView(R.id.textHint);
            Intrinsics.checkExpressionValueIsNotNull(textHint, "textHint");
            textHint.setVisibility(View.VISIBLE);
            ImageView imgSearch = (ImageView) this.getCachedView(R.id.imgSearch);
            Intrinsics.checkExpressionValueIsNotNull(imgSearch, "imgSearch");
            imgSearch.setVisibility(View.VISIBLE);
            FrameLayout btnClose = (FrameLayout) this.getCachedView(R.id.btnClose);
            Intrinsics.checkExpressionValueIsNotNull(btnClose, "btnClose");
            btnClose.setVisibility(View.GONE);
        } else {
            TextView textHint = (TextView) this.getCachedView(R.id.textHint);
            Intrinsics.checkExpressionValueIsNotNull(textHint, "textHint");
            textHint.setVisibility(View.GONE);
            ImageView imgSearch = (ImageView) this.getCachedView(R.id.imgSearch);
            Intrinsics.checkExpressionValueIsNotNull(imgSearch, "imgSearch");
            imgSearch.setVisibility(View.GONE);
            FrameLayout btnClose = (FrameLayout) this.getCachedView(R.id.btnClose);
            Intrinsics.checkExpressionValueIsNotNull(btnClose, "btnClose");
            btnClose.setVisibility(View.VISIBLE);
        }

        if (text.length() == 0) {
            FrameLayout leadLayout = (FrameLayout) this.getCachedView(R.id.leadLayout);
            Intrinsics.checkExpressionValueIsNotNull(leadLayout, "leadLayout");
            leadLayout.setVisibility(View.VISIBLE);
        } else {
            FrameLayout leadLayout = (FrameLayout) this.getCachedView(R.id.leadLayout);
            Intrinsics.checkExpressionValueIsNotNull(leadLayout, "leadLayout");
            leadLayout.setVisibility(View.GONE);
            // searchType is read at call time, so a changed type only takes effect with the next
            // edit.
            this.getFilterModel().filter(text, this.searchType);
        }
    }

    /**
     * Type 1 picks the title hint and 2 the author hint; any other value, 0 included, picks the
     * all-fields hint. The type is stored unchanged, and the current query is not run again here.
     */
    private final void updateSearchType(int type) {
        int hint = R.string.store_search_all;
        if (type == 1) {
            hint = R.string.store_search_title;
        } else if (type == 2) {
            hint = R.string.store_search_author;
        }
        ((TextView) this.getCachedView(R.id.textHint)).setText(hint);
        this.searchType = type;
    }

    /**
     * Wires the views after the layout exists, since getCachedView returns null without a view
     * root. Ends by emptying the search box and resetting the type to 0.
     */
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

            // Every edit, deletions included, runs updateSearch with the whole current text, so
            // each keystroke issues a new filter call.
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                Intrinsics.checkParameterIsNotNull(text, "text");
                BookSearchFragment.searchFor(BookSearchFragment.this, text.toString());
            }
        });
        ((FrameLayout) this.getCachedView(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            // Emptying the box goes through the text watcher, which restores the idle look.
            @Override
            public final void onClick(View view) {
                ((EditText) BookSearchFragment.this.getCachedView(R.id.searchText)).setText("");
            }
        });
        ((TextView) this.getCachedView(R.id.btnAll)).setOnClickListener(new View.OnClickListener() {
            // The three type buttons only change the type and the hint; see updateSearchType.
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
        // Opens the detail screen for the tapped BookInfo; throws a NullPointerException if the
        // fragment has been detached by then.
        final class ItemClickHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            ItemClickHandler() {
                super(1);
            }

            @Override
            public Object invoke(Object item) {
                this.onItemClick(((BookInfo) item));
                return kotlin.Unit.INSTANCE;
            }

            public final void onItemClick(BookInfo it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                BookDetailActivity.Companion companion = BookDetailActivity.Companion;
                FragmentActivity activity = BookSearchFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                companion.start(activity, it);
            }
        }

        // First getAdapter call, so the adapter is built here while the fragment is attached.
        this.getAdapter().setOnItemClickListener(new ItemClickHandler());
        RecyclerView recycleView = (RecyclerView) this.getCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Vertical list, then the same adapter instance is attached to it.
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView recycleView2 = (RecyclerView) this.getCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView2, "recycleView");
        recycleView2.setAdapter(this.getAdapter());
        EditText searchText = (EditText) this.getCachedView(R.id.searchText);
        Intrinsics.checkExpressionValueIsNotNull(searchText, "searchText");
        // The search box is handed to bindEditText before being emptied; the reset to type 0 also
        // sets the all-fields hint.
        this.bindEditText(searchText);
        ((EditText) this.getCachedView(R.id.searchText)).setText("");
        this.updateSearchType(0);
    }

    /**
     * Drops the cached views so that lookups after the view is recreated find the new hierarchy
     * and not the destroyed one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Gives the adapter the whole list and redraws everything. An empty list hides the list and
     * shows the empty layout; a non-empty one does the reverse.
     */
    public final void showResults(List<BookInfo> infos) {
        Intrinsics.checkParameterIsNotNull(infos, "infos");
        this.getAdapter().setBooks(infos);
        this.getAdapter().notifyDataSetChanged();
        if (infos.isEmpty()) {
            ViewGroup recycleView = (RecyclerView) this.getCachedView(R.id.recycleView);
            Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
            recycleView.setVisibility(View.GONE);
            LinearLayout emptyLayout = (LinearLayout) this.getCachedView(R.id.emptyLayout);
            Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            ViewGroup recycleView = (RecyclerView) this.getCachedView(R.id.recycleView);
            Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
            recycleView.setVisibility(View.VISIBLE);
            LinearLayout emptyLayout = (LinearLayout) this.getCachedView(R.id.emptyLayout);
            Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks a view up by id once and then serves it from the cache. Returns null and caches
     * nothing when the fragment has no view root. A null findViewById result is stored, but it
     * counts as a miss, so the next call looks it up again.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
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
        // Keeps the map and only empties it; does nothing before the first lookup.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * The filter model belongs to this screen alone: a new search screen starts with no results.
     */
    private Lazy localModel(final String key, final Class<? extends ViewModel> modelClass) {
        // NONE mode does no locking, so the first read must not race between threads; the model is
        // only fetched on that first read, with AppViewModelFactory and under the given key.
        return LazyKt.lazy(LazyThreadSafetyMode.NONE, new Function0<ViewModel>() {
            @Override
            public ViewModel invoke() {
                return new ViewModelProvider(BookSearchFragment.this, AppViewModelFactory.INSTANCE).get(key, modelClass);
            }
        });
    }

    /**
     * Does nothing unless the host is a BaseActivity.
     */
    private void hideKeyboard() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideKeyboard();
        }
    }

    /**
     * Registers the back handler and three observers with this fragment as lifecycle owner, so
     * they stop receiving events once it is destroyed.
     */
    @Override
    protected void onInitEvent() {
        ComponentActivity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // The callback starts enabled and, being tied to this fragment's lifecycle, only takes
        // back presses while the fragment is started. It hides the keyboard first, then pops the
        // back stack of the controller found from the main layout.
        activity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BookSearchFragment.this.hideKeyboard();
                Navigation.findNavController((LinearLayout) BookSearchFragment.this.getCachedView(R.id.mainLayout)).popBackStack();
            }
        });
        // Copies each non-null catalogue list into the filter model, which is the source the text
        // filter searches.
        this.getBookInfoModel().getBooks().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                this.onBooksChanged((List) value);
            }

            public final void onBooksChanged(List<BookInfo> list) {
                if (list != null) {
                    BookSearchFragment.filterModelOf(BookSearchFragment.this).setBooks(list);
                }
            }
        });
        // Running shows the loading overlay and finished hides it. A null state, or one that is
        // neither, leaves the overlay as it is; a state reporting both ends hidden because the
        // hide check runs second.
        this.getFilterModel().getState().observe(this, new Observer<TaskState>() {
            @Override
            public final void onChanged(TaskState state) {
                if (state != null && state.isRunning()) {
                    FrameLayout loadLayout = (FrameLayout) BookSearchFragment.this.getCachedView(R.id.loadLayout);
                    Intrinsics.checkExpressionValueIsNotNull(loadLayout, "loadLayout");
                    loadLayout.setVisibility(View.VISIBLE);
                }

                if (state != null && state.isFinished()) {
                    FrameLayout loadLayout = (FrameLayout) BookSearchFragment.this.getCachedView(R.id.loadLayout);
                    Intrinsics.checkExpressionValueIsNotNull(loadLayout, "loadLayout");
                    loadLayout.setVisibility(View.GONE);
                }
            }
        });
        // Null results are skipped, but an empty list still reaches showResults and shows the
        // empty layout.
        this.getFilterModel().getResults().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                this.onResultsChanged((List) value);
            }

            public final void onResultsChanged(List<BookInfo> list) {
                if (list != null) {
                    BookSearchFragment.this.showResults(list);
                }
            }
        });
    }
}
