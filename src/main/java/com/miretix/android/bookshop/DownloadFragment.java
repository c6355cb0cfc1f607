/*
 * Builds a Glide-backed BookInfoAdapter lazily and binds it in onInitData: a tap opens
 * BookDetailActivity, and a long press opens a delete menu. onInitEvent observes the view model's
 * downloaded-book list and download state, then asks the model to refresh that list. Deleting goes
 * through the view model first and is then announced with a ReadReceiver broadcast carrying the
 * file path. View lookups use an id cache that onDestroyView clears.
 */
package com.miretix.android.bookshop;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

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
import app.readevents.ReadReceiver;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists downloaded books from BookInfoViewModel. A long press offers a single delete action, and a
 * placeholder is shown when the list is empty.
 */
public final class DownloadFragment extends BaseFragment {
    /**
     * Created on first lookup; maps layout ids to views of the current view tree and is emptied in
     * onDestroyView.
     */
    private HashMap<Integer, View> findViewCache;

    /**
     * Same key and class as BookShopFragment's view model field.
     */
    private final Lazy bookInfoModelLazy = lazyViewModel("MODEL_BOOK_INFO",
                                                         BookInfoViewModel.class);

    private final BookInfoViewModel getBookInfoModel() {
        return (BookInfoViewModel) bookInfoModelLazy.getValue();
    }

    /**
     * Built on first access and needs an attached activity; otherwise throw null raises a
     * NullPointerException.
     */
    private final Lazy bookAdapterLazy = lazyValue(new Function0<BookInfoAdapter>() {
        @Override
        public BookInfoAdapter invoke() {
            RequestManager manager = Glide.with(DownloadFragment.this);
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

    public DownloadFragment() {
        super(R.layout.fragment_download_bookshop);
    }

    /**
     * The no-op listener only makes mainLayout clickable; the adapter gets both handlers before it
     * is attached to the list.
     */
    @Override
    protected void onInitData() {
        ((LinearLayout) findViewCached(R.id.mainLayout)).setOnClickListener(DownloadEmptyClickListener.INSTANCE);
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
        // Passes the pressed book to showDeleteMenu, which captures it for the dialog callback.
        getBookAdapter().setOnItemLongClickListener(new Function1<BookInfo, Unit>() {
            @Override
            public Unit invoke(BookInfo it) {
                BookInfo info = it;
                showDeleteMenu(info);
                return Unit.INSTANCE;
            }
        });
        ((RecyclerView) findViewCached(R.id.recycleView)).setLayoutManager(new LinearLayoutManager(getActivity()));
        ((RecyclerView) findViewCached(R.id.recycleView)).setAdapter(getBookAdapter());
    }

    /**
     * Shows a one-entry menu. The callback ignores index and text, so any selection passes the
     * book to deleteBook. It then broadcasts the book file's absolute path as deleted and
     * dismisses the dialog.
     */
    private void showDeleteMenu(final BookInfo info) {
        // One resource id, so the menu has exactly one label, resolved in order below.
        Iterable<Integer> ids = CollectionsKt.listOf(Integer.valueOf(R.string.delete));
        // collectionSizeOrDefault returns the list size, 1 here, as initial capacity; 10 is used
        // only for iterables that are not collections.
        ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));
        for (Integer id : ids) {
            labels.add(getString(id.intValue()));
        }
        showSelectDialog(labels, labels,
                         new Function3<DialogInterface, Integer, String, Unit>() {
                             @Override
                             public Unit invoke(DialogInterface dialog, Integer index, String text) {
                                 // The delete runs before the activity check, so if the fragment
                                 // is detached the book is still deleted but no broadcast is sent
                                 // and the dialog stays open.
                                 getBookInfoModel().deleteBook(info);
                                 ReadReceiver.ReceiverCompanion receiver = ReadReceiver.companion;
                                 FragmentActivity activity = getActivity();
                                 if (activity == null)
                                     throw null;
                                 else receiver.sendFileDeleted(activity, info.getBookFile().getAbsolutePath());
                                 dialog.dismiss();
                                 return Unit.INSTANCE;
                             }
                         });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass teardown so later lookups read from a new view tree.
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
        // A null list is ignored; an empty list shows emptyLayout and a non-empty one hides it,
        // and the adapter is replaced in both cases so an empty list also clears the rows.
        getBookInfoModel().getDownloadBooks().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                onBooksChanged((List<BookInfo>) data);
            }

            public final void onBooksChanged(List<BookInfo> list) {
                if (list != null) {
                    if (list.isEmpty())
                        ((LinearLayout) findViewCached(R.id.emptyLayout)).setVisibility(View.VISIBLE);
                    else
                        ((LinearLayout) findViewCached(R.id.emptyLayout)).setVisibility(View.GONE);
                    getBookAdapter().setBooks(list);
                    getBookAdapter().notifyDataSetChanged();
                }
            }
        });
        // Progress goes through showLoading and dismissLoading rather than a layout inside this
        // fragment's view.
        getBookInfoModel().getDownloadState().observe(this, new Observer() {
            @Override
            public void onChanged(Object data) {
                TaskState state = (TaskState) data;
                // A running state calls showLoading and a finished state calls dismissLoading.
                // Null and other states do nothing.
                if (state != null && state.isRunning())
                    showLoading();
                if (state != null && state.isFinished())
                    dismissLoading();
            }
        });

        // Called after both observers are registered, so the list and state it produces reach
        // them.
        getBookInfoModel().refreshDownloadBooks();
    }
}
