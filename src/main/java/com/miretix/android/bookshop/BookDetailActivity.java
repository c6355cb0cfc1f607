/*
 * Builds the detail screen for one store book passed in the launching intent as a BookInfo. It
 * fills title, authors, date, file type, size and cover, then shows description text that
 * DetailTextModel delivers through LiveData. The Download button opens a dialog that cannot be
 * dismissed and runs a DownloadFileViewModel. Read opens the book file in the reader, and the
 * bookshelf controls appear only when a boolean resource enables them. The screen-building methods
 * do nothing when no book was passed, and views are looked up through a per-activity cache map.
 */
package com.miretix.android.bookshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.BookshelfItem;
import com.miretix.android.bookshop.detail.ShelfViewModel;
import com.miretix.android.bookshop.detail.DetailTextModel;
import com.miretix.android.bookshop.detail.DownloadFileViewModel;
import com.miretix.android.bookshop.store.PlaceholderProvider;
import com.miretix.app.base.BaseRateLeadActivity;
import com.miretix.reader.R;

import app.util.FileUtils;
import app.util.ParcelableArgs;
import app.util.TaskState;
import app.book.format.BookFormat;
import app.book.format.FileTypes;
import app.reader.source.ReaderLauncher;
import app.reader.source.model.ReadData;
import app.bookstate.SavedBookStore;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class BookDetailActivity extends BaseRateLeadActivity {

    // Property references handed to the delegates, one per delegated property
    static final KProperty[] propertyRefs;
    /**
     * Single instance created at the end of the static block; its start method is how other
     * screens open this one.
     */
    public static final BookDetailActivity.Companion Companion;

    /**
     * Reads the same "EXTRA_BOOK_INFO" key that Companion.start writes; every caller of
     * getBookInfo treats a null result as no book and skips its work.
     */
    private final ReadOnlyProperty bookInfo = intentExtra("EXTRA_BOOK_INFO");
    private final Lazy detailModel = viewModel("detail_text_model", DetailTextModel.class);
    /**
     * Fetched under the "MODEL_BOOK_SHELF" key on first read, through sharedModel below.
     */
    private final Lazy shelfModel = sharedModel("MODEL_BOOK_SHELF", ShelfViewModel.class);
    private final Lazy shelfFunctionEnabled;
    /**
     * The download currently tied to the dialog; a new download cancels and replaces it, and Done
     * or Cancel set it back to null.
     */
    private DownloadFileViewModel downloadTask;
    /**
     * Created on first use by findCachedViewById and keyed by view id.
     */
    private HashMap viewCache;

    public BookDetailActivity() {
        super(R.layout.activity_book_detail);
        // Reads the bookshelf feature flag from resources on first use
        final class ShelfFunctionProvider extends Lambda implements Function0 {
            ShelfFunctionProvider() {
                super(0);
            }

            @Override
            public Object invoke() {
                return readShelfFunctionFlag();
            }

            public final boolean readShelfFunctionFlag() {
                return BookDetailActivity.this.getResources()
                        .getBoolean(R.bool.store_bookshelf_function);
            }
        }
        // The flag is read on the first isShelfFunctionEnabled call rather than here, because an
        // Activity's resources are not usable in its constructor before its base context is
        // attached.
        shelfFunctionEnabled = lazyNone(new ShelfFunctionProvider());
    }

    private final BookInfo getBookInfo() {
        // The reference at index 0 must be the one for this property; see the order filled in the
        // static block.
        return (BookInfo) bookInfo.getValue(this, propertyRefs[0]);
    }

    private final DetailTextModel getDetailModel() {
        Lazy lazy = detailModel;
        KProperty property = propertyRefs[1];
        // The property reference is fetched but not used, so only the Lazy decides the result; the
        // same holds for the two getters below.
        return (DetailTextModel) lazy.getValue();
    }

    private final boolean isShelfFunctionEnabled() {
        Lazy lazy = shelfFunctionEnabled;
        KProperty property = propertyRefs[3];
        return (Boolean) lazy.getValue();
    }

    private final ShelfViewModel getShelfModel() {
        Lazy lazy = shelfModel;
        KProperty property = propertyRefs[2];
        return (ShelfViewModel) lazy.getValue();
    }

    private final void showDownloadDialog() {
        // Showing a dialog on an activity that is already finishing can fail, so the download is
        // not started at all in that case.
        if (isFinishing()) {
            return;
        }
        BookInfo info = getBookInfo();
        if (info != null) {
            String downloadUrl = info.getEbookUrl();
            // Inflated with no parent because the AlertDialog supplies the container through
            // setView.
            View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_download_process, null, false);
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
            View btnCancel = dialogView.findViewById(R.id.btnCancel);
            View btnDone = dialogView.findViewById(R.id.btnDone);
            TextView textMsg = (TextView) dialogView.findViewById(R.id.textMsg);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.store_download);
            builder.setView(dialogView);
            // Back and outside taps do not close it: the download ends through Cancel or Done.
            builder.setCancelable(false);
            // show() both builds and displays the dialog, and the returned instance is the one
            // both button listeners dismiss.
            AlertDialog dialog = builder.show();
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Done swaps Download for Read and drops the task reference without cancelling
                    // it.
                    setDownloadState(BookDetailActivity.this, true);
                    setDownloadTask(BookDetailActivity.this, (DownloadFileViewModel) null);
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // downloadUrl is logged under "url". The DownloadFileViewModel also gets it as
                    // its first argument.
                    BookDetailActivity.this.logEvent("store_download_cancel",
                            TuplesKt.to("bookId", info.getBookId()),
                            TuplesKt.to("url", downloadUrl));
                    // Read at click time rather than captured, so Cancel always acts on the newest
                    // task even after a later download replaced it.
                    DownloadFileViewModel currentTask = getDownloadTask(BookDetailActivity.this);
                    if (currentTask != null) {
                        currentTask.cancel();
                    }

                    setDownloadTask(BookDetailActivity.this, (DownloadFileViewModel) null);
                    dialog.dismiss();
                }
            });
            // The download target is the book file itself, so a finished download is the same file
            // the Read button later opens.
            DownloadFileViewModel task = new DownloadFileViewModel(downloadUrl, info.getBookFile());
            // The observer gets the dialog's views so it can report progress in them; it is bound
            // to this activity's lifecycle.
            task.getState().observe(this, new DownloadObserver(
                    this, progressBar, info, downloadUrl, textMsg, btnDone, btnCancel, dialog));
            task.startDownload();
            // Any earlier task is cancelled only after the new one has started, and the field then
            // points at the new one. Only one download stays referenced at a time.
            DownloadFileViewModel previousTask = downloadTask;
            if (previousTask != null) {
                previousTask.cancel();
            }

            downloadTask = task;
            logEvent("store_download_click",
                    new Pair[]{TuplesKt.to("bookId", info.getBookId())});
        }
    }

    private final void bindBookInfo() {
        BookInfo info = getBookInfo();
        if (info != null) {
            TextView titleText = (TextView) findCachedViewById(R.id.titleText);
            titleText.setText(info.getTitle());
            // An empty joined author string hides the author row; the text is still set below
            // either way.
            boolean emptyAuthors = info.joinAuthors().length() == 0;
            if (emptyAuthors) {
                TextView authorText = (TextView) findCachedViewById(R.id.authorText);
                authorText.setVisibility(View.GONE);
            } else {
                TextView authorText = (TextView) findCachedViewById(R.id.authorText);
                authorText.setVisibility(View.VISIBLE);
            }

            TextView authorText = (TextView) findCachedViewById(R.id.authorText);
            authorText.setText(info.joinAuthors());
            TextView yearText = (TextView) findCachedViewById(R.id.yearText);
            yearText.setText(info.getDate());

            // Same rule as for authors: a date of length zero hides the year row.
            boolean emptyDate = info.getDate().length() == 0;
            TextView yearTextView = (TextView) findCachedViewById(R.id.yearText);
            if (emptyDate) {
                yearTextView.setVisibility(View.GONE);
            } else {
                yearTextView.setVisibility(View.VISIBLE);
            }

            TextView typeText = (TextView) findCachedViewById(R.id.typeText);
            // Both the label and its colour come from the book's file type.
            typeText.setText(info.getFileType().getLabel());
            ((TextView) findCachedViewById(R.id.typeText))
                    .setTextColor(FileTypes.getTypeColor(info.getFileType()));
            TextView sizeText = (TextView) findCachedViewById(R.id.sizeText);
            sizeText.setText(FileUtils.INSTANCE.formatFileSize(info.getFileLength()));
            TextView btnDownload = (TextView) findCachedViewById(R.id.btnDownload);
            CharSequence label = btnDownload.getText();
            // Appends the formatted size to the button's current label. For example, a label of
            // Download and a formatFileSize result of 2 MB give "Download (2 MB)".
            btnDownload.setText(new StringBuilder()
                    .append(label)
                    .append(" (")
                    .append(FileUtils.INSTANCE.formatFileSize(info.getFileLength()))
                    .append(')')
                    .toString());
            this.loadCover(info);
        }
    }

    // Loads the cover: the local cover file if present, else the small cover followed by the remote one
    private final void loadCover(BookInfo info) {
        // Placeholder shown while loading, with no fade, for the first and last branches below.
        BaseRequestOptions baseOptions = ((RequestOptions) new RequestOptions()
                .placeholder(PlaceholderProvider.INSTANCE.getPlaceholder())).dontAnimate();
        RequestOptions options = (RequestOptions) baseOptions;
        File file = info.getCoverFile();
        RequestBuilder<Drawable> request;
        // Case 1: a local cover file exists and is loaded directly, and the remote URL is ignored.
        if (file.exists()) {
            RequestManager manager = Glide.with(this);
            manager.applyDefaultRequestOptions(options);
            request = manager.load(file);
        } else {
            // Case 2: no local cover and an empty cover URL, so nothing is loaded and the view
            // keeps whatever it already shows.
            if (info.getCoverUrl().length() <= 0) {
                return;
            }
            File smallCoverFile = info.getSmallCoverFile();
            if (smallCoverFile.exists()) {
                // Case 3: the small cover is shown at once, before the remote cover is requested.
                Glide.with(this).load(smallCoverFile).into((ImageView) findCachedViewById(R.id.coverImage));
                // Swaps in the remote cover, keeping the shown small cover as placeholder
                final class CoverFallbackLoader extends Lambda implements Function0 {
                    CoverFallbackLoader() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        loadRemoteCover();
                        return Unit.INSTANCE;
                    }

                    public final void loadRemoteCover() {
                        BaseRequestOptions<RequestOptions> remoteBase = new RequestOptions();
                        ImageView coverImage = (ImageView) BookDetailActivity.this.findCachedViewById(R.id.coverImage);
                        // Uses the drawable currently in the view, normally the small cover just
                        // loaded, as the placeholder, so the image does not blank while the remote
                        // cover loads.
                        BaseRequestOptions remoteChain = remoteBase.placeholder(coverImage.getDrawable()).dontAnimate();
                        RequestOptions remoteOptions = (RequestOptions) remoteChain;
                        RequestManager remoteManager = Glide.with(BookDetailActivity.this);
                        remoteManager.applyDefaultRequestOptions(remoteOptions);
                        remoteManager.load(info.getCoverUrl())
                                .into((ImageView) BookDetailActivity.this.findCachedViewById(R.id.coverImage));
                    }
                }
                // The remote load is posted 100 ms later, which gives the small-cover load time to
                // put a drawable in the view first. The return skips the shared into() call at the
                // end.
                runDelayed(100L, new CoverFallbackLoader());
                return;
            }
            // Case 4: no local or small cover, so the remote URL is loaded with the generic
            // placeholder.
            RequestManager manager = Glide.with(this);
            manager.applyDefaultRequestOptions(options);
            request = manager.load(info.getCoverUrl());
        }
        // Reached only from cases 1 and 4, which both built a request above.
        request.into((ImageView) findCachedViewById(R.id.coverImage));
    }

    /**
     * Keeps exactly one of Download and Read visible: Read when downloaded is true, Download
     * otherwise.
     */
    private final void updateDownloadButtons(boolean downloaded) {
        if (downloaded) {
            TextView btnDownload = (TextView) findCachedViewById(R.id.btnDownload);
            btnDownload.setVisibility(View.GONE);
            TextView btnRead = (TextView) findCachedViewById(R.id.btnRead);
            btnRead.setVisibility(View.VISIBLE);
        } else {
            TextView btnDownload = (TextView) findCachedViewById(R.id.btnDownload);
            btnDownload.setVisibility(View.VISIBLE);
            TextView btnRead = (TextView) findCachedViewById(R.id.btnRead);
            btnRead.setVisibility(View.GONE);
        }
    }

    private final void showDescription(String text) {
        // An empty description hides the content area instead of leaving an empty block.
        if (text.length() > 0) {
            // A limit of 0 keeps every part, so blank lines become empty rows. For example,
            // "a\n\nb" gives three rows, the middle one empty.
            for (String line : StringsKt.split(text, new char[]{'\n'}, false, 0)) {
                // The layout is passed as parent so the row gets matching layout params, but
                // attachToRoot is false because addView attaches it below.
                View view = LayoutInflater.from(this).inflate(
                        R.layout.layout_book_detail_text,
                        (LinearLayout) findCachedViewById(R.id.contentLayout), false);
                TextView lineText = (TextView) view.findViewById(R.id.text);
                lineText.setText(line);
                ((LinearLayout) findCachedViewById(R.id.contentLayout))
                        .addView(view);
            }

            LinearLayout contentLayout = (LinearLayout) findCachedViewById(R.id.contentLayout);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            LinearLayout contentLayout = (LinearLayout) findCachedViewById(R.id.contentLayout);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        BookInfo info = this.getBookInfo();
        if (info != null) {
            // A null text is ignored, so the description area is left as it was.
            this.getDetailModel().getText().observe(this, new Observer<String>() {
                @Override
                public final void onChanged(String text) {
                    if (text != null) {
                        showDetail(BookDetailActivity.this, text);
                    }
                }
            });
            // A null state counts as not running.
            this.getDetailModel().getState().observe(this, new Observer<TaskState>() {
                @Override
                public final void onChanged(TaskState state) {
                    // While loading, the spinner shows and the content is hidden. When loading
                    // stops only the spinner is hidden, and showDescription decides the content's
                    // visibility.
                    if (state != null && state.isRunning()) {
                        ProgressBar progressBar = (ProgressBar) findCachedViewById(R.id.progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                        LinearLayout contentLayout = (LinearLayout) findCachedViewById(R.id.contentLayout);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        ProgressBar progressBar = (ProgressBar) findCachedViewById(R.id.progressBar);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // Observers are registered before the load starts.
            this.getDetailModel().loadBookInfo(info);
            // With the shelf feature off, shelf items are never observed. initListeners hides both
            // shelf views instead.
            if (!this.isShelfFunctionEnabled()) {
                return;
            }

            // Switches between the "added" marker and the Add button depending on whether this
            // book is on the shelf.
            this.getShelfModel().getShelfItems().observe(this, new Observer<List<? extends BookshelfItem>>() {
                @Override
                public final void onChanged(List<? extends BookshelfItem> items) {
                    if (items != null) {
                        // Linear search for the first item whose matchesBookId accepts this book's
                        // id; found ends as null when no item matches or the list is empty.
                        Iterator<? extends BookshelfItem> iterator = items.iterator();
                        Object found;
                        do {
                            if (!iterator.hasNext()) {
                                found = null;
                                break;
                            }

                            found = iterator.next();
                        } while (!((BookshelfItem) found).matchesBookId(info.getBookId()));

                        // A match shows the added marker and hides Add; no match does the reverse.
                        // For example, an empty list leaves Add visible.
                        if ((BookshelfItem) found != null) {
                            FrameLayout layoutShelfAdded = (FrameLayout) findCachedViewById(R.id.layoutShelfAdded);
                            layoutShelfAdded.setVisibility(View.VISIBLE);
                            TextView btnAddShelf = (TextView) findCachedViewById(R.id.btnAddShelf);
                            btnAddShelf.setVisibility(View.GONE);
                            return;
                        }
                        FrameLayout layoutShelfAdded = (FrameLayout) findCachedViewById(R.id.layoutShelfAdded);
                        layoutShelfAdded.setVisibility(View.GONE);
                        TextView btnAddShelf = (TextView) findCachedViewById(R.id.btnAddShelf);
                        btnAddShelf.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The shelf is read once per process; until then adding to it is refused.
            ShelfViewModel.loadShelf$default(this.getShelfModel(), null, 1, null);
        }
    }

    @Override
    protected void initListeners() {
        BookInfo info = this.getBookInfo();
        if (info != null) {
            // Sets the initial Download or Read state from the book's own downloaded flag; Done in
            // the download dialog updates it later.
            this.updateDownloadButtons(info.isDownloaded());
            ((TextView) this.findCachedViewById(R.id.btnDownload))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Each click opens a new dialog and download, and any download still
                            // referenced is cancelled.
                            BookDetailActivity.startDownload(BookDetailActivity.this);
                        }
                    });
            ((TextView) this.findCachedViewById(R.id.btnRead))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Object companion = ReadData.Companion;
                            String bookId = info.getBookId();
                            String bookPath = info.getBookFile().getAbsolutePath();
                            String title = info.getTitle();
                            String coverUrl = info.getSmallCoverUrl();
                            String coverPath = info.getSmallCoverFile().getAbsolutePath();
                            // The reader is opened with the EPUB format, the book file path, the
                            // small cover URL and the small cover path.
                            ReadData openInfo = new ReadData(3, bookPath, null, 1, title, bookId, coverUrl,
                                    coverPath, 4, null);
                            // Opens the reader with the ReadData built above and this activity as
                            // context.
                            ReaderLauncher.instance.openReadData(BookDetailActivity.this, BookFormat.Epub, openInfo);
                        }
                    });
            // With the shelf feature off, both shelf views are hidden and Add gets no listener.
            if (!this.isShelfFunctionEnabled()) {
                FrameLayout layoutShelfAdded = (FrameLayout) this.findCachedViewById(R.id.layoutShelfAdded);
                layoutShelfAdded.setVisibility(View.GONE);
                TextView btnAddShelf = (TextView) this.findCachedViewById(R.id.btnAddShelf);
                btnAddShelf.setVisibility(View.GONE);
            } else {
                ((TextView) this.findCachedViewById(R.id.btnAddShelf))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                ShelfViewModel model = getShelfModelOf(BookDetailActivity.this);
                                String bookId = info.getBookId();
                                String bookPath = info.getBookFile().getAbsolutePath();
                                // The shelf views are not toggled here. They follow the shelfItems
                                // observer set up in initData.
                                model.setStoreBook(bookId, bookPath, info.getTitle(), true);
                            }
                        });
            }

            // Fills the static book fields only after the listeners are attached.
            this.bindBookInfo();
        }
    }

    /**
     * The book handed over by Companion.start, read from the intent's extras.
     */
    private ReadOnlyProperty intentExtra(String name) {
        // Returns a delegate that reads a Parcelable extra named name from this activity.
        return ParcelableArgs.ParcelableArgsDelegates.bundleParcelable(this, name);
    }

    /**
     * The shelf model shared by every screen (ShelfViewModel.Companion), kept under key here.
     */
    private Lazy sharedModel(final String key, final Class modelClass) {
        return lazyNone(new Function0() {
            @Override
            public Object invoke() {
                // The model is stored in this activity's ViewModelStore under key, so later reads
                // through this provider return the same instance; which instance the factory
                // builds depends on getSharedFactory.
                return new ViewModelProvider(BookDetailActivity.this, ShelfViewModel.getSharedFactory())
                        .get(key, modelClass);
            }
        });
    }

    /**
     * Forwards an event name and its key/value pairs to the base class's trackEvent.
     */
    final void logEvent(String name, Pair... params) {
        trackEvent(name, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the foreground, after the superclass resume.
        SavedBookStore.INSTANCE.clearSavedBook();
    }

    public View findCachedViewById(int id) {
        // The map is created on the first lookup, not at construction.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is boxed as the map key.
        View view = (View) this.viewCache.get(id);
        // A cached null is treated like a miss, so ids not found in the layout are searched again
        // on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    static {
        // The order here fixes the indices used by the getters: 0 bookInfo, 1 detailModel, 2
        // shelfModel, 3 shelfFunction.
        KProperty[] refs = new KProperty[4];
        PropertyReference1Impl bookInfoRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookDetailActivity.class), "_bookInfo", "get_bookInfo()Lcom/miretix/android/bookshop/base/BookInfo;");
        Reflection.property1(bookInfoRef);
        refs[0] = bookInfoRef;
        PropertyReference1Impl detailModelRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookDetailActivity.class), "_detailModel", "get_detailModel()Lcom/miretix/android/bookshop/model/DetailTextModel;");
        Reflection.property1(detailModelRef);
        refs[1] = detailModelRef;
        PropertyReference1Impl shelfModelRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookDetailActivity.class), "_shelfModel", "get_shelfModel()Lcom/miretix/android/bookshop/model/BookShelfModel;");
        Reflection.property1(shelfModelRef);
        refs[2] = shelfModelRef;
        PropertyReference1Impl shelfFunctionRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BookDetailActivity.class), "_shelfFunction", "get_shelfFunction()Z");
        Reflection.property1(shelfFunctionRef);
        refs[3] = shelfFunctionRef;
        propertyRefs = refs;
        // Created last, after propertyRefs is set.
        Companion = new BookDetailActivity.Companion(null);
    }

    /**
     * Static accessors for the anonymous listeners, which reach the private downloadTask field
     * through these methods.
     */
    public static final DownloadFileViewModel getDownloadTask(BookDetailActivity activity) {
        return activity.downloadTask;
    }

    public static final void setDownloadTask(BookDetailActivity activity, DownloadFileViewModel task) {
        activity.downloadTask = task;
    }

    /**
     * Static entry points that let the listener and observer classes call the private methods on
     * the given activity.
     */
    public static final void showDetail(BookDetailActivity activity, String text) {
        activity.showDescription(text);
    }

    public static final void setDownloadState(BookDetailActivity activity, boolean downloaded) {
        activity.updateDownloadButtons(downloaded);
    }

    public static final ShelfViewModel getShelfModelOf(BookDetailActivity activity) {
        return activity.getShelfModel();
    }

    public static final void startDownload(BookDetailActivity activity) {
        activity.showDownloadDialog();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts the book under the same key the bookInfo delegate reads, then starts this screen
         * from the given context.
         */
        public final void start(Context context, BookInfo bookInfo) {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("EXTRA_BOOK_INFO", bookInfo);
            context.startActivity(intent);
        }
    }

}
