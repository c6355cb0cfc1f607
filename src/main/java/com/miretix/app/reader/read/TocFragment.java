/*
 * Table-of-contents list inside the reader drawer. onInitData sets up the RecyclerView with a
 * lazily built TocAdapter and shows only the loading layout. onInitEvent then observes the host's
 * chapter list, the current page and the theme, and the first chapter list replaces the loading
 * layout with either the list or the empty layout. Tapping an item writes its page index to the
 * book-state model and asks the host to close the drawer. The host is captured in onAttach, and
 * views come from an id-keyed cache emptied in onDestroyView.
 */
package com.miretix.app.reader.read;

import com.miretix.reader.R;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.read.widget.TocAdapter;
import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;


import java.util.HashMap;
import java.util.List;

public final class TocFragment extends BaseFragment {

    /**
     * Holds three entries, read by the getters as 0 for the book-state model, 1 for the settings
     * model and 2 for the TOC adapter.
     */
    static final KProperty[] delegates;
    private final kotlin.Lazy bookStateModel = this.lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final kotlin.Lazy readSettingModel = this.lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    /**
     * Assigned in the constructor; the adapter is built from the activity on first access.
     */
    private final kotlin.Lazy tocAdapter;
    /**
     * Source of the chapter list and of closeDrawer. It stays null if the context is not a
     * ReaderController, in which case no chapter list is observed and item taps still move the
     * page but leave the drawer open.
     */
    private ReaderController readerHost;
    private HashMap viewCache;

    private ReadStateViewModel getBookStateModel() {
        kotlin.Lazy lazy = this.bookStateModel;
        KProperty property = delegates[0];
        return (ReadStateViewModel) lazy.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        kotlin.Lazy lazy = this.readSettingModel;
        KProperty property = delegates[1];
        return (ReadSettingsViewModel) lazy.getValue();
    }

    private TocAdapter getTocAdapter() {
        kotlin.Lazy lazy = this.tocAdapter;
        KProperty property = delegates[2];
        return (TocAdapter) lazy.getValue();
    }

    /**
     * Compares by reference and rebinds all rows only when a different theme object arrives, so
     * re-emitting the same theme changes nothing.
     */
    private final void applyTheme(ReadTheme theme) {
        if (this.getTocAdapter().getTheme() != theme) {
            this.getTocAdapter().setTheme(theme);
            this.getTocAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Always hides the loading layout. An empty list shows only the empty layout; otherwise the
     * list is shown and refilled with a full rebind. The visibility values 8 and 0 are View.GONE
     * and View.VISIBLE.
     */
    private final void showTocItems(List<Chapter> chapters) {
        FrameLayout loadLayout = (FrameLayout) this.findCachedView(R.id.loadLayout);
        Intrinsics.checkExpressionValueIsNotNull(loadLayout, "loadLayout");
        loadLayout.setVisibility(8);
        if (chapters.isEmpty()) {
            LinearLayout emptyLayout = (LinearLayout) this.findCachedView(R.id.emptyLayout);
            Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(0);
            RecyclerView recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
            Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
            recycleView.setVisibility(8);
        } else {
            LinearLayout emptyLayout = (LinearLayout) this.findCachedView(R.id.emptyLayout);
            Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(8);
            RecyclerView recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
            Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
            recycleView.setVisibility(0);
            this.getTocAdapter().setTocData(chapters);
            this.getTocAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onInitData() {
        // Item tap handler. It sets the page index on the state model whether or not a host
        // exists, and calls closeDrawer only when one does.
        final class PageClickAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            PageClickAction() {
                super(1);
            }

            @Override
            public Object invoke(Object page) {
                this.onItemClick((PageInfo) page);
                return kotlin.Unit.INSTANCE;
            }

            public final void onItemClick(PageInfo page) {
                Intrinsics.checkParameterIsNotNull(page, "it");
                TocFragment.this.getBookStateModel().setPage(page.getPageIndex());
                ReaderController host = TocFragment.this.readerHost;
                if (host != null) {
                    host.closeDrawer();
                }

            }
        }
        this.getTocAdapter().setOnPageClickListener(new PageClickAction());
        RecyclerView listView = (RecyclerView) this.findCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(listView, "recycleView");
        // A LinearLayoutManager with default settings gives a vertical list.
        listView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        RecyclerView adapterView = (RecyclerView) this.findCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(adapterView, "recycleView");
        adapterView.setAdapter(this.getTocAdapter());
        RecyclerView recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
        // Starting state: the list and the empty layout are hidden, and the loading layout is
        // shown until showTocItems runs on the first non-null chapter list.
        recycleView.setVisibility(8);
        LinearLayout emptyLayout = (LinearLayout) this.findCachedView(R.id.emptyLayout);
        Intrinsics.checkExpressionValueIsNotNull(emptyLayout, "emptyLayout");
        emptyLayout.setVisibility(8);
        FrameLayout loadLayout = (FrameLayout) this.findCachedView(R.id.loadLayout);
        Intrinsics.checkExpressionValueIsNotNull(loadLayout, "loadLayout");
        loadLayout.setVisibility(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed hierarchy so that a recreated view is looked up fresh.
        this.clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (context instanceof ReaderController) {
            // Stored before super.onAttach; onInitEvent reads it to find the chapter list.
            this.readerHost = (ReaderController) context;
        }

        super.onAttach(context);
    }

    /**
     * Cached lookup by id that returns null while there is no view; a null findViewById result is
     * searched again on the next call.
     */
    public View findCachedView(int id) {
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
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    protected void onInitEvent() {
        // If there is no host, or it returns no LiveData, no chapter list is observed and the
        // loading layout stays visible.
        ReaderController host = this.readerHost;
        if (host != null) {
            LiveData tocList = host.getTocList();
            if (tocList != null) {
                tocList.observe(this, new Observer() {
                    @Override
                    public void onChanged(Object value) {
                        // The observer is untyped here, so the value is cast to a list whose
                        // elements are taken as Chapter.
                        this.onTocChanged((List) value);
                    }

                    public final void onTocChanged(List<Chapter> chapters) {
                        if (chapters != null) {
                            TocFragment.this.showTocItems(chapters);
                        }

                    }
                });
            }
        }

        this.getBookStateModel().getCurrentPageLiveData().observe(this, new Observer<PageInfo>() {
            @Override
            public final void onChanged(PageInfo page) {
                if (page != null) {
                    // Passes each non-null current page to the adapter; no rebind is triggered
                    // from here.
                    TocFragment.this.getTocAdapter().setCurrentPage(page);
                }

            }
        });
        this.getReadSettingModel().getThemeLiveData().observe(this, new Observer<ReadTheme>() {
            @Override
            public final void onChanged(ReadTheme theme) {
                if (theme != null) {
                    TocFragment.this.applyTheme(theme);
                }

            }
        });
    }

    static {
        KProperty[] properties = new KProperty[3];
        PropertyReference1Impl bookStateProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TocFragment.class), "_bookStateModel",
                "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        Reflection.property1(bookStateProperty);
        properties[0] = bookStateProperty;
        PropertyReference1Impl readSettingProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TocFragment.class), "_readSettingModel",
                "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(readSettingProperty);
        properties[1] = readSettingProperty;
        PropertyReference1Impl tocAdapterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TocFragment.class), "_tocAdapter",
                "get_tocAdapter()Lcom/miretix/app/reader/read/adapter/TocAdapter;");
        Reflection.property1(tocAdapterProperty);
        properties[2] = tocAdapterProperty;
        delegates = properties;
    }

    public TocFragment() {
        // Passes the TOC layout resource to BaseFragment.
        super(com.miretix.reader.R.layout.fragment_toc);
        // Factory run on the first getTocAdapter call; it throws an NPE when the fragment has no
        // activity, so the adapter must first be used while the fragment is attached.
        final class TocAdapterFactory extends kotlin.jvm.internal.Lambda<TocAdapter>
                implements kotlin.jvm.functions.Function0<TocAdapter> {
            TocAdapterFactory() {
                super(0);
            }

            @Override
            public final TocAdapter invoke() {
                FragmentActivity activity = TocFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                return new TocAdapter(activity);
            }
        }
        tocAdapter = this.lazyValue(new TocAdapterFactory());
    }
}
