/*
 * Displays the open PDF in a PDFView and keeps it in step with the shared reading state. The three
 * view models come from the host activity under the same tags as the thumbnail grid. New book data
 * or a new turn style triggers renderPdf, which recycles the view and, once layout is done, asks
 * the book data model to render with a configuration chosen by turn style and the view's size.
 * Page data from the model is handed to the view, page changes in the view are written to the
 * state model, and state-model page changes move the view only when the page differs. Taps open
 * the reader menu, and theme changes recolour the view.
 */
package com.miretix.app.reader.pdf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.b_2;
import com.miretix.app.base.BaseFragment;
import com.miretix.app.reader.pdf.entity.PageData;
import com.miretix.app.reader.pdf.book.BookData;
import com.miretix.app.reader.pdf.model.BookDataModel;
import com.miretix.app.reader.read.ReaderController;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;


import java.util.HashMap;

public final class PdfViewFragment extends BaseFragment {
    /**
     * Same tags and classes as PdfThumbFragment, so both fragments ask activityViewModel for the
     * same keys.
     */
    private final kotlin.Lazy bookDataModelLazy = activityViewModel("TAG_BOOK_DATA_MODEL", BookDataModel.class);
    private final kotlin.Lazy bookStateModelLazy = activityViewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final kotlin.Lazy readSettingModelLazy = activityViewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);

    /**
     * Property references in getter order: index 0 is the book data model, 1 the state model and 2
     * the settings model.
     */
    static final KProperty[] PROPERTIES;

    static {
        KProperty[] propertyReferenceArr = new KProperty[3];
        PropertyReference1Impl bookDataModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfViewFragment.class), "_bookDataModel", "get_bookDataModel()Lcom/miretix/app/reader/pdf/model/BookDataModel;");
        Reflection.property1(bookDataModelProperty);
        propertyReferenceArr[0] = bookDataModelProperty;
        PropertyReference1Impl bookStateModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfViewFragment.class), "_bookStateModel", "get_bookStateModel()Lcom/miretix/app/reader/read/model/BookStateModel;");
        Reflection.property1(bookStateModelProperty);
        propertyReferenceArr[1] = bookStateModelProperty;
        PropertyReference1Impl readSettingModelProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PdfViewFragment.class), "_readSettingModel", "get_readSettingModel()Lcom/miretix/app/reader/read/model/ReadSettingModel;");
        Reflection.property1(readSettingModelProperty);
        propertyReferenceArr[2] = readSettingModelProperty;
        PROPERTIES = propertyReferenceArr;
    }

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

    private final void renderPdf() {
        // The configuration is chosen from the turn style at call time and captured by the posted
        // task, so a style change in between is only picked up by the next renderPdf call.
        final b_2 config = buildConfig(getBookStateModel().getStyle());
        ((PDFView) findCachedView(R.id.pdfView)).recycle();
        // render once the view has been laid out and its size is known
        ((PDFView) findCachedView(R.id.pdfView)).post(new Runnable() {
            @Override
            public final void run() {
                // If isAdded() is false by the time the task runs, nothing is rendered.
                if (isAdded()) {
                    BookDataModel bookDataModel = getBookDataModelOf(PdfViewFragment.this);
                    b_2 pdfConfig = config;
                    RelativeLayout relativeLayout = (PDFView) findCachedView(R.id.pdfView);
                    Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "pdfView");
                    // Width and height are read inside the task, after layout, so render receives
                    // the view's actual pixel size instead of zero.
                    int width = relativeLayout.getWidth();
                    RelativeLayout relativeLayout2 = (PDFView) findCachedView(R.id.pdfView);
                    Intrinsics.checkExpressionValueIsNotNull(relativeLayout2, "pdfView");
                    bookDataModel.render(pdfConfig, width, relativeLayout2.getHeight());
                }
            }
        });
    }

    /**
     * Only TurnStyle.PdfSingle selects the first configuration; any other style, including null,
     * selects the second. The two differ only in their fourth and ninth arguments.
     */
    private final b_2 buildConfig(TurnStyle turnStyle) {
        b_2 config;
        if (turnStyle == TurnStyle.PdfSingle) {
            config = new b_2(false, false, null, false, false, false, 0, false, true, false, false, 1783, null);
        } else {
            config = new b_2(false, false, null, true, false, false, 0, false, false, false, false, 1783, null);
        }
        return config;
    }

    /**
     * Null when the host is not a ReaderController; taps are then still consumed but open no menu.
     */
    private ReaderController readActivity;
    /**
     * Id-to-view map filled by findCachedView and emptied in onDestroyView.
     */
    private HashMap viewCache24;

    @Override
    protected void onInitData() {
        ((PDFView) findCachedView(R.id.pdfView)).recycle();
        ((PDFView) findCachedView(R.id.pdfView)).callbacks.setOnTap(new com.github.barteksc.pdfviewer.listener.OnTapListener() {
            @Override
            public final boolean onTap(MotionEvent motionEvent) {
                // Always reports the tap as consumed, even when isAdded() is false and nothing is
                // forwarded.
                if (isAdded()) {
                    // The static accessor reads the private field for this anonymous listener.
                    ReaderController readActivityOf = getReadActivityOf(PdfViewFragment.this);
                    if (readActivityOf != null) {
                        readActivityOf.showReadMenu();
                    }
                }
                return true;
            }
        });
        ((PDFView) findCachedView(R.id.pdfView)).callbacks.setOnPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
            @Override
            public final void onPageChanged(int page, int count) {
                // Page-change events only update the state model while isAdded() is true. The count
                // argument is not used.
                if (isAdded()) {
                    getBookStateModelOf(PdfViewFragment.this).setPage(page);
                }
            }
        });
    }

    /**
     * Static accessors that let the inner and anonymous classes reach private members and methods
     * of the fragment.
     */
    public static final ReaderController getReadActivityOf(PdfViewFragment receiver) {
        return receiver.readActivity;
    }

    public static final BookDataModel getBookDataModelOf(PdfViewFragment receiver) {
        return receiver.getBookDataModel();
    }

    public static final ReadStateViewModel getBookStateModelOf(PdfViewFragment receiver) {
        return receiver.getBookStateModel();
    }

    public static final void renderPdfOf(PdfViewFragment receiver) {
        receiver.renderPdf();
    }

    @Override
    protected void onInitEvent() {
        // When book data and turn style already hold values as the fragment starts, both observers
        // fire and each triggers a render; every render recycles the view first.
        getBookDataModel().getBookData().observe(this, new RenderReceiver());
        getBookDataModel().getPageData().observe(this, new ScrollReceiver());
        getBookStateModel().getCurrentPageLiveData().observe(this, new PageInfoReceiver());
        getBookStateModel().getStyleLiveData().observe(this, new TurnStyleReceiver());
        getReadSettingModel().getThemeLiveData().observe(this, new ReadSettingsReceiver());
    }

    @Override
    public void onDestroyView() {
        // The view cache is cleared after super.onDestroyView() so cached views are not reused after this
        // point.
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onAttach(Context context) {
        // Stores the host before super.onAttach(), and only when it implements ReaderController.
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (context instanceof ReaderController) {
            this.readActivity = (ReaderController) context;
        }
        super.onAttach(context);
    }

    /**
     * Same lookup as in PdfThumbFragment: cached id first, then findViewById. It returns null
     * without caching when there is no root view, and it looks again for ids that were stored as
     * null.
     */
    public View findCachedView(int id) {
        if (this.viewCache24 == null) {
            this.viewCache24 = new HashMap();
        }
        View view = (View) this.viewCache24.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache24.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache24 != null) {
            this.viewCache24.clear();
        }
    }

    public PdfViewFragment() {
        super(R.layout.fragment_pdf_view);
    }

    final class RenderReceiver implements Observer<BookData> {
        @Override
        public final void onChanged(BookData book) {
            if (book != null) {
                // A null book value does not trigger a render.
                renderPdfOf(PdfViewFragment.this);
            }
        }

        RenderReceiver() {
        }
    }

    final class ScrollReceiver implements Observer<PageData> {
        @Override
        public final void onChanged(PageData pageData) {
            // Null page data is ignored; otherwise its document, renderer, cache and options are
            // handed to the view together in one call.
            if (pageData != null) {
                ((PDFView) PdfViewFragment.this.findCachedView(R.id.pdfView)).a(pageData.getDocument(), pageData.getRenderer(), pageData.getCache(), pageData.getOptions());
            }
        }

        ScrollReceiver() {
        }
    }

    final class PageInfoReceiver implements Observer<PageInfo> {
        @Override
        public final void onChanged(PageInfo pageInfo) {
            if (pageInfo != null) {
                int page = pageInfo.getPageIndex();
                PDFView pdfView = (PDFView) PdfViewFragment.this.findCachedView(R.id.pdfView);
                Intrinsics.checkExpressionValueIsNotNull(pdfView, "pdfView");
                // Jumps only when the state model reports a page other than the one shown. For
                // example, after the view itself moves to page 5 and stores 5 in the model, a
                // value of 5 arriving here matches getCurrentPage() and causes no jump.
                if (page != pdfView.getCurrentPage()) {
                    ((PDFView) PdfViewFragment.this.findCachedView(R.id.pdfView)).jumpTo(page);
                }
            }
        }

        PageInfoReceiver() {
        }
    }

    final class TurnStyleReceiver implements Observer<TurnStyle> {
        @Override
        public final void onChanged(TurnStyle turnStyle) {
            if (turnStyle != null) {
                // The book data model is reset before rendering again with the configuration for
                // the new style.
                getBookDataModelOf(PdfViewFragment.this).reset();
                renderPdfOf(PdfViewFragment.this);
            }
        }

        TurnStyleReceiver() {
        }
    }

    final class ReadSettingsReceiver implements Observer<ReadTheme> {
        @Override
        public final void onChanged(ReadTheme readTheme) {
            if (readTheme != null) {
                // A null theme leaves the view's colours unchanged.
                applyTheme(readTheme);
            }
        }

        ReadSettingsReceiver() {
        }
    }

    /**
     * The background colour and the colour filter both come from the theme and are set on the
     * PDFView.
     */
    private final void applyTheme(ReadTheme readTheme) {
        ((PDFView) findCachedView(R.id.pdfView)).setBackgroundColor(readTheme.getBackgroundColor());
        ((PDFView) findCachedView(R.id.pdfView)).setColorFilter(readTheme.getColorFilter());
    }
}
