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

import d.a0.d.h;
import d.a0.d.n;
import d.a0.d.t;
import d.d0.i;


import java.util.HashMap;
import java.util.List;

/**
 * Table of contents in the drawer. It shows a loading state until the host's chapter list arrives,
 * then either the list or an empty message. Tapping an entry jumps to that page.
 */
public final class TocFragment extends BaseFragment {

    /**
     * Index 0 is the book state model, 1 the read settings model and 2 the TOC adapter, matching
     * the getters.
     */
    static final i[] delegates;
    private final d.f_2 bookStateModel = this.lazyViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final d.f_2 readSettingModel = this.lazyViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    private final d.f_2 tocAdapter;
    private ReaderController readerHost;
    private HashMap viewCache;

    private ReadStateViewModel getBookStateModel() {
        d.f_2 lazy = this.bookStateModel;
        i property = delegates[0];
        return (ReadStateViewModel) lazy.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        d.f_2 lazy = this.readSettingModel;
        i property = delegates[1];
        return (ReadSettingsViewModel) lazy.getValue();
    }

    private TocAdapter getTocAdapter() {
        d.f_2 lazy = this.tocAdapter;
        i property = delegates[2];
        return (TocAdapter) lazy.getValue();
    }

    private final void applyTheme(ReadTheme theme) {
        // This compares references. The adapter is updated only when a different theme object
        // arrives, so a repeat emission of the same object does nothing.
        if (this.getTocAdapter().getTheme() != theme) {
            this.getTocAdapter().setTheme(theme);
            this.getTocAdapter().d();
        }
    }

    /**
     * 8 is View.GONE and 0 is View.VISIBLE. The loading layout is hidden in both branches.
     */
    private final void showTocItems(List<Chapter> chapters) {
        FrameLayout loadLayout = (FrameLayout) this.findCachedView(R.id.loadLayout);
        h.a(loadLayout, "loadLayout");
        loadLayout.setVisibility(8);
        // For an empty list the adapter keeps its earlier data, and only visibility changes.
        if (chapters.isEmpty()) {
            LinearLayout emptyLayout = (LinearLayout) this.findCachedView(R.id.emptyLayout);
            h.a(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(0);
            RecyclerView recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
            h.a(recycleView, "recycleView");
            recycleView.setVisibility(8);
        } else {
            LinearLayout emptyLayout = (LinearLayout) this.findCachedView(R.id.emptyLayout);
            h.a(emptyLayout, "emptyLayout");
            emptyLayout.setVisibility(8);
            RecyclerView recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
            h.a(recycleView, "recycleView");
            recycleView.setVisibility(0);
            this.getTocAdapter().setTocData(chapters);
            this.getTocAdapter().d();
        }
    }

    @Override
    protected void onInitData() {
        final class PageClickAction extends d.a0.d.i implements d.a0.c.b_2 {
            PageClickAction() {
                super(1);
            }

            @Override
            public Object a(Object page) {
                this.onItemClick((PageInfo) page);
                return d.t.a;
            }

            /**
             * Moves the reader to the chosen page, then closes the drawer when a host controller
             * is attached.
             */
            public final void onItemClick(PageInfo page) {
                h.b(page, "it");
                TocFragment.this.getBookStateModel().setPage(page.getPageIndex());
                ReaderController host = TocFragment.this.readerHost;
                if (host != null) {
                    host.closeDrawer();
                }

            }
        }
        this.getTocAdapter().setOnPageClickListener(new PageClickAction());
        RecyclerView listView = (RecyclerView) this.findCachedView(R.id.recycleView);
        h.a(listView, "recycleView");
        listView.setLayoutManager(new LinearLayoutManager(this.r()));
        RecyclerView adapterView = (RecyclerView) this.findCachedView(R.id.recycleView);
        h.a(adapterView, "recycleView");
        adapterView.setAdapter(this.getTocAdapter());
        RecyclerView recycleView = (RecyclerView) this.findCachedView(R.id.recycleView);
        h.a(recycleView, "recycleView");
        // Starting state: the list and the empty message are hidden and loading is shown until
        // onTocChanged runs.
        recycleView.setVisibility(8);
        LinearLayout emptyLayout = (LinearLayout) this.findCachedView(R.id.emptyLayout);
        h.a(emptyLayout, "emptyLayout");
        emptyLayout.setVisibility(8);
        FrameLayout loadLayout = (FrameLayout) this.findCachedView(R.id.loadLayout);
        h.a(loadLayout, "loadLayout");
        loadLayout.setVisibility(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        h.b(context, "context");
        if (context instanceof ReaderController) {
            this.readerHost = (ReaderController) context;
        }

        super.onAttach(context);
    }

    /**
     * One lookup per id under the root view. Returns null without a view, and an id that is not
     * found is looked up again next time.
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
        // With no ReaderController host, or a null chapter source, nothing ever replaces the
        // loading state.
        ReaderController host = this.readerHost;
        if (host != null) {
            LiveData tocList = host.getTocList();
            if (tocList != null) {
                tocList.observe(this, new Observer() {
                    @Override
                    public void onChanged(Object value) {
                        this.onTocChanged((List) value);
                    }

                    public final void onTocChanged(List<Chapter> chapters) {
                        // A null value is ignored. An empty list counts as loaded and shows the
                        // empty layout.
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
                    // Every page change is passed to the adapter. Null values are skipped.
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
        i[] properties = new i[3];
        n bookStateProperty = new n(t.a(TocFragment.class), "_bookStateModel",
                "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        t.a(bookStateProperty);
        properties[0] = bookStateProperty;
        n readSettingProperty = new n(t.a(TocFragment.class), "_readSettingModel",
                "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        t.a(readSettingProperty);
        properties[1] = readSettingProperty;
        n tocAdapterProperty = new n(t.a(TocFragment.class), "_tocAdapter",
                "get_tocAdapter()Lcom/miretix/app/reader/read/adapter/TocAdapter;");
        t.a(tocAdapterProperty);
        properties[2] = tocAdapterProperty;
        delegates = properties;
    }

    public TocFragment() {
        super(com.miretix.reader.R.layout.fragment_toc);
        final class TocAdapterFactory extends d.a0.d.i<TocAdapter>
                implements d.a0.c.a_2<TocAdapter> {
            TocAdapterFactory() {
                super(0);
            }

            @Override
            public final TocAdapter a() {
                // Throws NullPointerException when first used without an activity.
                FragmentActivity activity = TocFragment.this.getActivity();
                if (activity == null) {
                    h.a();
                    throw null;
                }

                h.a(activity, "activity!!");
                return new TocAdapter(activity);
            }
        }
        tocAdapter = this.lazyValue(new TocAdapterFactory());
    }
}
