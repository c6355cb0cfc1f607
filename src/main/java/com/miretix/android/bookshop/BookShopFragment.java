/*
 * Builds a Glide-backed BookInfoAdapter on first use and binds it to the RecyclerView in
 * onInitData, where tapping a row opens BookDetailActivity for that book. onInitEvent observes the
 * view model's book list and load state with this fragment as lifecycle owner, then starts a load.
 * Every view lookup goes through findViewCached, and onDestroyView empties that cache so a
 * recreated view tree is looked up afresh.
 */
package com.miretix.android.bookshop;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.miretix.android.bookshop.adapter.BookInfoAdapter;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.detail.BookInfoViewModel;
import com.miretix.app.base.BaseFragment;
import com.miretix.reader.R;

import app.util.TaskState;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the book list from BookInfoViewModel in a vertical RecyclerView, with a loading overlay while
 * a load is running.
 */
public final class BookShopFragment extends BaseFragment {
    /**
     * Created on first lookup; maps layout ids to views of the current view tree and is emptied in
     * onDestroyView.
     */
    private HashMap<Integer, View> findViewCache;

    /**
     * Fetched lazily under the key "MODEL_BOOK_INFO", the same key and class DownloadFragment
     * uses.
     */
    private final Lazy bookInfoModelLazy = lazyViewModel("MODEL_BOOK_INFO",
                                                         BookInfoViewModel.class);

    private final BookInfoViewModel getBookInfoModel() {
        return (BookInfoViewModel) bookInfoModelLazy.getValue();
    }

    /**
     * Built on first access, which needs an attached activity; without one, throw null raises a
     * NullPointerException.
     */
    private final Lazy bookAdapterLazy = lazyValue(new Function0<BookInfoAdapter>() {
        @Override
        public BookInfoAdapter invoke() {
            RequestManager manager = Glide.with(BookShopFragment.this);
            Intrinsics.checkExpressionValueIsNotNull(manager, "Glide.with(this)");
            FragmentActivity activity = getActivity();
            if (activity == null)
                throw null;
            else return new BookInfoAdapter(activity, manager);
        }
    });

    private BookInfoAdapter getBookAdapter() {
        return (BookInfoAdapter) bookAdapterLazy.getValue();
    }

    public BookShopFragment() {
        super(R.layout.fragment_book_shop);
    }

    /**
     * The no-op listener only makes mainLayout clickable; the adapter gets its tap handler before
     * being attached to the list.
     */
    @Override
    protected void onInitData() {
        ((FrameLayout) findViewCached(R.id.mainLayout)).setOnClickListener(BookShopEmptyClickListener.INSTANCE);
        // Opens the detail screen for the tapped book; a detached fragment throws a
        // NullPointerException instead.
        getBookAdapter().setOnItemClickListener(new Function1<BookInfo, Unit>() {
            @Override
            public Unit invoke(BookInfo it) {
                BookInfo info = it;
                BookDetailActivity.Companion companion = BookDetailActivity.Companion;
                FragmentActivity activity = getActivity();
                if (activity == null)
                    throw null;
                else companion.start(activity, info);
                return Unit.INSTANCE;
            }
        });
        ((RecyclerView) findViewCached(R.id.recycleView)).setLayoutManager(new LinearLayoutManager(getActivity()));
        ((RecyclerView) findViewCached(R.id.recycleView)).setAdapter(getBookAdapter());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass teardown so the next findViewCached call reads from the new
        // view tree, not the destroyed one.
        clearFindViewByIdCache();
    }

    // Caches looked-up views by id until the cache is cleared.
    public View findViewCached(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        // A cached null counts as a miss, so an id missing from the layout is searched again on
        // every call.
        View view = findViewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view exists or after it is gone, this returns null and caches nothing.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    public void clearFindViewByIdCache() {
        HashMap<Integer, View> cache = this.findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    protected void onInitEvent() {
        // A null list is ignored; otherwise the adapter's whole list is replaced and every row is
        // redrawn.
        getBookInfoModel().getBooks().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                onBooksChanged((List<BookInfo>) data);
            }

            public final void onBooksChanged(List<BookInfo> list) {
                if (list != null) {
                    getBookAdapter().setBooks(list);
                    getBookAdapter().notifyDataSetChanged();
                }
            }
        });
        // Running shows loadLayout and finished hides it; null or any other state leaves it
        // unchanged, and a state reporting both ends hidden because the second check runs last.
        getBookInfoModel().getLoadState().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                TaskState state = (TaskState) data;
                if (state != null && state.isRunning())
                    ((FrameLayout) findViewCached(R.id.loadLayout)).setVisibility(View.VISIBLE);
                if (state != null && state.isFinished())
                    ((FrameLayout) findViewCached(R.id.loadLayout)).setVisibility(View.GONE);
            }
        });
        // Kotlin default-argument bridge: mask 1 marks the first parameter as defaulted, so the
        // null passed for it is not used; observers are registered before the load starts.
        BookInfoViewModel.loadBooks$default(getBookInfoModel(), null, 1, null);
    }
}
