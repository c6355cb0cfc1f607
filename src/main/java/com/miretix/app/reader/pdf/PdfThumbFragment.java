/*
 * Shows the pages of the open PDF as a grid of thumbnails and returns to the previous screen when
 * one is tapped. Three view models come from the host activity by tag, and the thumbnail adapter
 * is built on first use from the activity. onInitData sets up the grid and the tap handler, and
 * onInitEvent subscribes to page data, theme and, when the host provides it, the book title. Each
 * update is pushed into the adapter or the top bar. Selecting a thumbnail writes the page index to
 * the shared state model before popping the navigation back stack.
 */
package com.miretix.app.reader.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.pdf.thumbnail.ThumbnailAdapter;
import com.miretix.app.reader.pdf.entity.PageData;
import com.miretix.app.reader.pdf.model.BookDataModel;
import com.miretix.app.reader.read.ReaderController;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;


import java.util.HashMap;

public final class PdfThumbFragment extends BaseFragment {
    /**
     * Property references in the same order as the lazy getters: index 0 is the book data model, 1
     * the state model, 2 the settings model and 3 the adapter.
     */
    static final KProperty[] PROPERTIES;

    static {
        KProperty[] propertyReferenceArr = new KProperty[4];
        PropertyReference1Impl bookDataModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfThumbFragment.class), "_bookDataModel", "get_bookDataModel()Lcom/miretix/app/reader/pdf/model/BookDataModel;");
        Reflection.property1(bookDataModelProperty);
        propertyReferenceArr[0] = bookDataModelProperty;
        PropertyReference1Impl bookStateModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfThumbFragment.class), "_bookStateModel", "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        Reflection.property1(bookStateModelProperty);
        propertyReferenceArr[1] = bookStateModelProperty;
        PropertyReference1Impl readSettingModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfThumbFragment.class), "_readSettingModel", "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(readSettingModelProperty);
        propertyReferenceArr[2] = readSettingModelProperty;
        PropertyReference1Impl adapterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfThumbFragment.class), "_adapter", "get_adapter()Lcom/miretix/app/reader/pdf/adapter/ThumbnailAdapter;");
        Reflection.property1(adapterProperty);
        propertyReferenceArr[3] = adapterProperty;
        PROPERTIES = propertyReferenceArr;
    }

    /**
     * The tag passed with each view-model class is the key given to activityViewModel;
     * PdfViewFragment uses the same three tags and classes.
     */
    private final kotlin.Lazy bookDataModelLazy = activityViewModel("TAG_BOOK_DATA_MODEL", BookDataModel.class);
    private final kotlin.Lazy bookStateModelLazy = activityViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final kotlin.Lazy readSettingModelLazy = activityViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    /**
     * Built on the first getThumbnailAdapter() call by AdapterFactory, which needs getActivity()
     * to be non-null at that moment, so the first access must happen while the fragment is
     * attached.
     */
    private final kotlin.Lazy adapterLazy = lazyValue(new AdapterFactory());

    /**
     * Maps a view id to its looked-up view; filled by findCachedView and emptied in onDestroyView
     * so a recreated view hierarchy is searched afresh.
     */
    private HashMap viewCache23;

    /**
     * Set in onAttach only when the host context implements ReaderController; if it stays null,
     * the title is never observed.
     */
    private ReaderController readActivity;

    private final BookDataModel getBookDataModel() {
        kotlin.Lazy lazy = this.bookDataModelLazy;
        KProperty kProperty = PROPERTIES[0];
        return (BookDataModel) lazy.getValue();
    }

    private final ReadStateViewModel getBookStateModel() {
        kotlin.Lazy lazy = this.bookStateModelLazy;
        KProperty kProperty = PROPERTIES[1];
        return (ReadStateViewModel) lazy.getValue();
    }

    private final ReadSettingsViewModel getReadSettingModel() {
        kotlin.Lazy lazy = this.readSettingModelLazy;
        KProperty kProperty = PROPERTIES[2];
        return (ReadSettingsViewModel) lazy.getValue();
    }

    private final ThumbnailAdapter getThumbnailAdapter() {
        kotlin.Lazy lazy = this.adapterLazy;
        KProperty kProperty = PROPERTIES[3];
        return (ThumbnailAdapter) lazy.getValue();
    }

    @Override
    protected void onInitView() {
        // Does nothing until page data has been loaded. This a(true) is paired with the a(false)
        // call in onDestroyView().
        PageData pageData = (PageData) getBookDataModel().getPageData().getValue();
        // With no page data yet, the cache is not recycled either.
        if (pageData != null) {
            PageData pageData2 = pageData;
            pageData2.getCache().recycle();
            pageData2.getRenderer().a(true);
        }
    }

    @Override
    protected void onInitData() {
        // consumes clicks on the background
        ((LinearLayout) findCachedView(R.id.mainLayout)).setOnClickListener(view -> {
        });
        // A tapped thumbnail calls PageSelectListener with its page index.
        getThumbnailAdapter().setOnPageSelected(new PageSelectListener());
        // Six columns in landscape, otherwise three.
        int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 3;
        RecyclerView recycleView = (RecyclerView) findCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView, "recycleView");
        // The grid layout manager needs the activity as its context; a detached fragment fails
        // here with a NullPointerException.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        recycleView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        RecyclerView recycleView2 = (RecyclerView) findCachedView(R.id.recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recycleView2, "recycleView");
        recycleView2.setAdapter(getThumbnailAdapter());
    }

    @Override
    protected void onInitEvent() {
        // Each observer is bound to this fragment's lifecycle, so a LiveData that already holds a
        // value delivers it once the fragment is active and the grid fills from data loaded
        // earlier.
        getBookDataModel().getPageData().observe(this, new BooksDataObserver());
        getReadSettingModel().getThemeLiveData().observe(this, new ReadThemeObserver());
        LiveData title;
        // The title is observed only when the host is a ReaderController and getBookTitle()
        // returns non-null.
        if (this.readActivity != null) {
            ReaderController readActivity = this.readActivity;
            if (readActivity != null && (title = readActivity.getBookTitle()) != null) {
                title.observe(this, new TitleObserver());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is cleared on both branches, after super.onDestroyView().
        PageData pageData = (PageData) getBookDataModel().getPageData().getValue();
        if (pageData != null) {
            PageData pageData2 = pageData;
            pageData2.getRenderer().a(false);
            clearViewCache();
            return;
        }
        clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A host that is not a ReaderController is accepted, but readActivity stays null.
        if (context instanceof ReaderController) {
            this.readActivity = (ReaderController) context;
        }
        super.onAttach(context);
    }

    /**
     * Looks an id up in the map first and falls back to findViewById on the root view. When there
     * is no root view it returns null without storing anything. A null result from findViewById is
     * stored, but since the map returns null for it, the next call searches again; for example,
     * after onDestroyView empties the map, R.id.recycleView is looked up once more in the new
     * view.
     */
    public View findCachedView(int id) {
        if (this.viewCache23 == null) {
            this.viewCache23 = new HashMap();
        }
        View view = (View) this.viewCache23.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache23.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache23 != null) {
            this.viewCache23.clear();
        }
    }

    /**
     * The layout is handed to BaseFragment, which inflates it as this fragment's view.
     */
    public PdfThumbFragment() {
        super(R.layout.fragment_pdf_thumb);
    }

    /**
     * Creates the adapter with the current activity as its argument and throws a
     * NullPointerException if the fragment is not attached when the adapter is first needed.
     */
    final class AdapterFactory extends Lambda<ThumbnailAdapter> implements Function0<ThumbnailAdapter> {

        AdapterFactory() {
            super(0);
        }

        @Override
        public final ThumbnailAdapter invoke() {
            Object companion = ThumbnailAdapter.Companion2;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                return new ThumbnailAdapter(activity);
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Single-argument callback: invoke unboxes the Number it receives to an int page index and
     * returns Unit.
     */
    final class PageSelectListener extends Lambda implements Function1 {
        @Override
        public final Object invoke(Object page) {
            onPageSelected(((Number) page).intValue());
            return Unit.INSTANCE;
        }

        /**
         * The page is stored in the shared state model before the back stack is popped, so the
         * model already holds the chosen page when the previous screen is shown again; mainLayout
         * is used only to find the navigation controller.
         */
        public final void onPageSelected(int page) {
            PdfThumbFragment.this.getBookStateModel().setPage(page);
            Navigation.findNavController((LinearLayout) PdfThumbFragment.this.findCachedView(R.id.mainLayout)).popBackStack();
        }

        PageSelectListener() {
            super(1);
        }
    }

    /**
     * Null page data is ignored. Otherwise the grid is refreshed and scrolled to the current page.
     */
    final class BooksDataObserver implements Observer<PageData> {
        @Override
        public final void onChanged(PageData pageData) {
            if (pageData != null) {
                PageData pageData2 = pageData;
                PageInfo pageInfo = PdfThumbFragment.this.getBookStateModel().getCurrentPage();
                // Falls back to page 0 when the state model has no current page yet.
                int page = 0;
                if (pageInfo != null) {
                    page = pageInfo.getPageIndex();
                }
                // Data and page are both set on the adapter before notifyDataSetChanged() and before the grid
                // scrolls, so the scroll uses the new content. For example, page 12 scrolls the
                // grid to position 12.
                PdfThumbFragment.this.getThumbnailAdapter().setPageData(pageData2);
                PdfThumbFragment.this.getThumbnailAdapter().setCurrentPage(page);
                PdfThumbFragment.this.getThumbnailAdapter().notifyDataSetChanged();
                ((RecyclerView) PdfThumbFragment.this.findCachedView(R.id.recycleView)).scrollToPosition(page);
            }
        }

        BooksDataObserver() {
        }
    }

    /**
     * A null theme leaves the colours unchanged.
     */
    final class ReadThemeObserver implements Observer<ReadTheme> {
        @Override
        public final void onChanged(ReadTheme readTheme) {
            if (readTheme != null) {
                PdfThumbFragment.this.applyTheme(readTheme);
            }
        }

        ReadThemeObserver() {
        }
    }

    /**
     * A null title leaves the top bar unchanged.
     */
    final class TitleObserver implements Observer<String> {
        @Override
        public final void onChanged(String str) {
            if (str != null) {
                ((Topbar) PdfThumbFragment.this.findCachedView(R.id.topbar)).setTitle(str);
            }
        }

        TitleObserver() {
        }
    }

    /**
     * Applies the theme colours to the background, the top bar and the adapter, then calls notifyDataSetChanged() on
     * the adapter so the cells pick up the theme.
     */
    private final void applyTheme(ReadTheme readTheme) {
        ((LinearLayout) findCachedView(R.id.mainLayout)).setBackgroundColor(readTheme.getBackgroundColor());
        ((Topbar) findCachedView(R.id.topbar)).setColors(readTheme.getIconBackgroundColor(), readTheme.getIconFontColor(), readTheme.getIconColor());
        // The adapter keeps the theme so that cells bound later are drawn with it.
        getThumbnailAdapter().setReadTheme(readTheme);
        getThumbnailAdapter().notifyDataSetChanged();
    }
}
