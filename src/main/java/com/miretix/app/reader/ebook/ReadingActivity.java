/*
 * Every input that pagination depends on is a LiveData, and the observers registered in initData
 * funnel into loadPages. loadPages starts a new pagination only when all inputs are known, the
 * size, text size and font key differs from the last one asked for, and no pagination is running.
 * The four view models are obtained lazily under fixed tags through their getters. Fragments reach
 * the book through the ReaderController methods: these hand out LiveData mapped once from the book
 * and page data, and drive two navigation hosts, settingFragment for the reading menu and
 * readTopFragment for panels. The loading and content fragments are switched with
 * commitAllowingStateLoss, so a LiveData-driven commit after the state is saved does not throw.
 */
package com.miretix.app.reader.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.arch.core.util.Function;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import app.bookstate.SavedBookStore;
import app.font.ReaderFont;
import app.reader.source.model.ReadData;
import app.readevents.ReadReceiver;
import app.util.TaskState;

import com.miretix.app.base.BaseRateLeadActivity;
import com.miretix.app.reader.ebook.cover.PageRenderUtils;
import com.miretix.app.reader.ebook.cover.PunctuationTrimmer;
import com.miretix.app.reader.ebook.data.BookData;
import com.miretix.app.reader.ebook.data.ReadingContext;
import com.miretix.app.reader.ebook.pageinfo.BookLoadViewModel;
import com.miretix.app.reader.ebook.pageinfo.PageInfoViewModel;
import com.miretix.app.reader.read.ReaderController;
import com.miretix.app.reader.read.SideBarFragment;
import com.miretix.app.reader.read.model.BookType;
import com.miretix.app.reader.read.model.Chapter;
import com.miretix.app.reader.read.model.PageInfo;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;

/**
 * E-book reader screen. It reads the ReadData from the intent under "EXTRA_DATA", parses the book
 * (BookLoadViewModel), paginates it for the page area with the reader's text size and font
 * (PageInfoViewModel), restores and saves the reading place (ReadStateViewModel), and shows the
 * pages in ReadPageFragment, or in ReadScrollFragment when the turn style is Vertical. Back closes
 * the top panel, then the drawer, then the screen.
 */
public final class ReadingActivity extends BaseRateLeadActivity implements ReaderController {

    /**
     * Shared by Launcher.open, which writes the extra, and getReadData, which reads it; changing
     * one side alone makes every opened book come up as the empty ReadData.
     */
    private static final String KEY_DATA = "EXTRA_DATA";

    /** The translate panel's argument: the selected text. */
    private static final String EXTRA_TRANSLATE = "EXTRA_TRANSLATE";

    /** Words taken from a page to name a bookmark. */
    private static final int MARK_TITLE_WORDS = 10;

    /**
     * The only Launcher, since its constructor is private; callers open a book through
     * ReadingActivity.launcher.open.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Entry point: puts the book under "EXTRA_DATA", the key the activity reads back.
     */
    public static final class Launcher {

        public final void open(Context context, ReadData data) {
            Intent intent = new Intent(context, ReadingActivity.class);
            // Read back with getParcelableExtra in getReadData.
            intent.putExtra(KEY_DATA, data);
            context.startActivity(intent);
        }

        private Launcher() {
        }
    }

    /**
     * Lazy holders: each view model is obtained under its tag on the first call to its getter
     * below, so nothing is resolved while the activity is being constructed.
     */
    private final Lazy<ReadStateViewModel> bookStateModel = viewModel("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    private final Lazy<ReadSettingsViewModel> readSettingModel = viewModel("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class);
    private final Lazy<PageInfoViewModel> pageDataModel = viewModel("TAG_PAGE_DATA_MODEL", PageInfoViewModel.class);
    private final Lazy<BookLoadViewModel> bookDataModel = viewModel("TAG_BOOK_DATA_MODEL", BookLoadViewModel.class);

    /**
     * Filled on the first getReadData call and reused after that.
     */
    private ReadData readData;
    /**
     * Each mapped LiveData is created on first request and then reused, so every caller observes
     * the same mapping rather than a new one per call.
     */
    private LiveData<String> bookTitle;
    private LiveData<List<Chapter>> tocList;
    private LiveData<Integer> pageCount;

    /** Size, text size and font the current pages were asked for; null before the first load. */
    private String pageKey;
    /** Whether the content area shows ReadScrollFragment; null before the turn style is known. */
    private Boolean verticalShown;
    /**
     * Turns true when the first pages arrive; onDestroy reads it.
     */
    private boolean bookLoaded;

    public ReadingActivity() {
        super(R.layout.activity_reading);
    }

    private ReadStateViewModel getBookStateModel() {
        return bookStateModel.getValue();
    }

    private ReadSettingsViewModel getReadSettingModel() {
        return readSettingModel.getValue();
    }

    private PageInfoViewModel getPageDataModel() {
        return pageDataModel.getValue();
    }

    private BookLoadViewModel getBookDataModel() {
        return bookDataModel.getValue();
    }

    private ReadData getReadData() {
        if (readData == null) {
            ReadData data = getIntent().getParcelableExtra(KEY_DATA);
            // A missing extra falls back to the empty ReadData, so getSource, loadBook and
            // saveBook always receive a non-null object.
            readData = data != null ? data : ReadData.Companion.getEmpty();
        }
        return readData;
    }

    private DrawerLayout getDrawerLayout() {
        // Looked up on each call rather than cached.
        return (DrawerLayout) findViewById(R.id.drawerLayout);
    }

    @Override
    protected void initViews() {
        setupNavigation();
        SideBarFragment sideBar = (SideBarFragment) getSupportFragmentManager().findFragmentById(R.id.sideBarFragment);
        // Hands the side bar fragment declared in the layout the drawer it lives in.
        sideBar.bindDrawer(getDrawerLayout());
        // The pages are made for the page area, so a new size (first layout, rotation) paginates
        // again.
        findViewById(R.id.readContainer).addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // Only a change of width or height repaginates; moving the container without
                    // resizing does not. The first layout counts as a change from 0x0, and a
                    // rotation from 1080x1920 to 1920x1080 changes both.
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        // post defers loadPages out of the layout callback to a later message,
                        // where the new size is read back through getWidth and getHeight.
                        view.post(this::loadPages);
                    }
                });
    }

    /**
     * The menu host at placeholder means immersive reading; the drawer can be swiped open only
     * while the top host is at placeholder.
     */
    private void setupNavigation() {
        // The reading menu host controls the system bars: at placeholder they are hidden, and at
        // any other destination they come back.
        Navigation.findNavController(this, R.id.settingFragment).addOnDestinationChangedListener(
                (NavController controller, NavDestination destination, Bundle arguments) -> {
                    if (destination.getId() == R.id.placeholder) {
                        hideSystemUi();
                        setStatusBarTranslucent(false);
                    } else {
                        setSystemUiFlags();
                        setStatusBarTranslucent(true);
                    }
                });
        Navigation.findNavController(this, R.id.readTopFragment).addOnDestinationChangedListener(
                (NavController controller, NavDestination destination, Bundle arguments) ->
                        getDrawerLayout().setDrawerLockMode(destination.getId() == R.id.placeholder
                                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED));
    }

    /**
     * All observers are registered before the two loads at the end are started.
     */
    @Override
    protected void initData() {
        // updateLoading runs on every state change of the book parse; a failed parse shows the
        // error dialog, which closes the screen.
        getBookDataModel().getLoadState().observe(this, state -> {
            updateLoading();
            if (state != null && state.isFailure()) {
                showOpenError();
            }
        });
        // The parsed book arriving is one of the inputs loadPages waits for.
        getBookDataModel().getBookData().observe(this, book -> loadPages());
        // A text size change gives a new key in loadPages and so repaginates.
        getBookStateModel().getTextSizeLiveData().observe(this, size -> loadPages());
        getReadSettingModel().getFontIdLiveData().observe(this, fontId -> loadPages());
        // When a pagination finishes its running flag clears, and calling loadPages here takes up
        // a size, text size or font change that was refused while it ran.
        getPageDataModel().getLoadState().observe(this, state -> {
            updateLoading();
            loadPages();
        });
        // The marks list arriving for the shown pages lifts the second guard in loadPages, so a
        // change held back by it is taken up now.
        getBookStateModel().getMarkDataList().observe(this, marks -> loadPages());
        getPageDataModel().getPageData().observe(this, context -> {
            updateLoading();
            if (context != null) {
                // Marks are generated from the new page list, the book is saved and bookLoaded is
                // set, all only for non-null page data; a null value only updates the loading
                // screen.
                getBookStateModel().generateMarks(context.getPageInfos());
                SavedBookStore.INSTANCE.saveBook(getReadData());
                bookLoaded = true;
            }
        });
        getBookStateModel().getMarkPageLiveData().observe(this, page -> {
            if (page != null) {
                // A mark page request moves the reading place to that page's index; a null value
                // is ignored.
                getBookStateModel().setPage(page.getPageIndex());
            }
        });
        getBookStateModel().getStyleLiveData().observe(this, style -> {
            if (style != null) {
                // Nothing is placed in the content area until a non-null turn style arrives.
                showContent(style == TurnStyle.Vertical);
            }
        });
        getBookStateModel().getPageModeLiveData().observe(this, mode -> {
            if (mode != null && getRequestedOrientation() != mode) {
                // setRequestedOrientation is called only when the page mode differs from the
                // current request.
                setRequestedOrientation(mode);
            }
        });
        // The reading state for this book and BookType.Ebook is requested before the book parse
        // starts.
        getBookStateModel().loadBook(getReadData(), getBookType());
        getBookDataModel().loadBook(getReadData());
    }

    /**
     * Paginates once the book, the text size, the font and the page area are known, and again
     * when any of them changes; the reading place is found again in the new pages.
     */
    private void loadPages() {
        // Current values are read directly rather than taken from observer arguments, so whichever
        // observer fires, the same full set of inputs is checked.
        BookData book = getBookDataModel().getBookData().getValue();
        Integer textSize = getBookStateModel().getTextSizeLiveData().getValue();
        Integer fontId = getReadSettingModel().getFontIdLiveData().getValue();
        View content = findViewById(R.id.readContainer);
        // The page area is the content area less the page row's margins and labels
        // (layout_reading_item), since the engine lays out with no margins of its own.
        int width = content.getWidth() - 2 * getResources().getDimensionPixelSize(R.dimen.ebook_page_padding);
        // For example, a 1080x1920 container with a 24 px page padding and a 48 px label height
        // gives a 1032x1824 page area.
        int height = content.getHeight() - 2 * getResources().getDimensionPixelSize(R.dimen.ebook_page_label_height);
        // Before the first layout the container is 0x0, so width and height come out negative and
        // the call returns; a missing input also returns, and a later observer or layout change
        // calls this again.
        if (book == null || textSize == null || fontId == null || width <= 0 || height <= 0) {
            return;
        }
        // For example 1032_1824_18_2; a new size, text size or font each gives a different key.
        String key = width + "_" + height + "_" + textSize + "_" + fontId;
        // The same key means the pages shown or being made already fit, so marks, load state or
        // book updates that call this again do nothing.
        if (key.equals(pageKey)) {
            return;
        }
        // One pagination at a time, and the pages shown get their reading place before they are
        // dropped: a change made meanwhile is taken up when that is done.
        TaskState pageState = getPageDataModel().getLoadState().getValue();
        if ((pageState != null && pageState.isRunning())
                || (getPageDataModel().getPageData().getValue() != null && getBookStateModel().getMarkDataList().getValue() == null)) {
            return;
        }
        // The key is taken before the resets: their observers call this again, and such a nested
        // call must find the pages asked for, or it starts a pagination that the reset below marks
        // as not running, so a second one runs beside it and a late one shows stale pages.
        boolean shown = pageKey != null || getPageDataModel().getPageData().getValue() != null;
        pageKey = key;
        // On the first pagination nothing is shown yet, so nothing is reset.
        if (shown) {
            getBookStateModel().reset();
            getPageDataModel().resetPageData();
        }
        // The text style pairs the text size with the font looked up by fontId.
        getPageDataModel().loadPageData(book, width, height,
                PageRenderUtils.instance.createTextStyle(this, textSize, ReaderFont.companion.findById(fontId)));
    }

    /**
     * The loading screen covers the page until pages for the current settings are ready.
     */
    private void updateLoading() {
        Fragment loading = getSupportFragmentManager().findFragmentById(R.id.loadFragment);
        // When the layout has no loading fragment there is nothing to toggle.
        if (loading == null) {
            return;
        }
        boolean show = getPageDataModel().getPageData().getValue() == null;
        // show equal to isHidden means the fragment is in the wrong state; for example, no pages
        // (show true) while hidden (isHidden true) calls for show. A matching state commits
        // nothing.
        if (show == loading.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (show) {
                transaction.show(loading);
            } else {
                transaction.hide(loading);
            }
            // Allows the commit after the instance state is saved, where commit would throw;
            // visibility is computed again on the next call anyway.
            transaction.commitAllowingStateLoss();
        }
    }

    private void showContent(boolean vertical) {
        // A repeated style of the same kind keeps the existing fragment, so it is not replaced by
        // a fresh one.
        if (verticalShown != null && verticalShown == vertical) {
            return;
        }
        verticalShown = vertical;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.readContainer, vertical ? new ReadScrollFragment() : new ReadPageFragment())
                .commitAllowingStateLoss();
    }

    private void showOpenError() {
        // Closing the dialog finishes the activity; the callback returns Unit because it is a
        // Kotlin function.
        showTipDialog(R.string.ebook_open_error_title, R.string.ebook_open_error, () -> {
            finish();
            return Unit.INSTANCE;
        });
    }

    @Override
    public LiveData<String> getBookTitle() {
        if (bookTitle == null) {
            // Maps the book to its title, or to an empty string while no book is parsed.
            bookTitle = Transformations.map(getBookDataModel().getBookData(),
                    (Function<BookData, String>) book -> book == null ? "" : book.getBookTitle());
        }
        return bookTitle;
    }

    @Override
    public LiveData<List<Chapter>> getTocList() {
        if (tocList == null) {
            // An empty list while page data is null, so the contents list never shows chapters of
            // pages that no longer exist.
            tocList = Transformations.map(getPageDataModel().getPageData(),
                    (Function<ReadingContext, List<Chapter>>) context ->
                            context == null ? Collections.<Chapter>emptyList() : context.getTocDatas());
        }
        return tocList;
    }

    /**
     * The page count of the current pages.
     */
    @Override
    public LiveData<Integer> getPageCount() {
        if (pageCount == null) {
            // 0 while page data is null.
            pageCount = Transformations.map(getPageDataModel().getPageData(),
                    (Function<ReadingContext, Integer>) context ->
                            context == null ? 0 : context.getPageInfos().size());
        }
        return pageCount;
    }

    /**
     * Opens the side bar (contents and bookmarks).
     */
    @Override
    public void openDrawer() {
        getDrawerLayout().openDrawer(GravityCompat.START);
    }

    @Override
    public void closeDrawer() {
        // Skips closeDrawers when the start drawer is already closed.
        if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
            getDrawerLayout().closeDrawers();
        }
    }

    /**
     * Opens a panel on the top host: 0 reader settings, 2 translate language, 3 font family,
     * 4 dictionary details. 1 (page thumbnails) is the PDF reader's and is ignored here.
     */
    @Override
    public void openPanel(int panel) {
        int action;
        switch (panel) {
            case 0:
                action = R.id.action_global_to_settingsFragment;
                break;
            case 2:
                action = R.id.action_global_to_langSettingFragment;
                break;
            case 3:
                action = R.id.action_global_to_fontFamilyFragment;
                break;
            case 4:
                action = R.id.action_global_to_translateDetailFragment;
                break;
            default:
                return;
        }
        // All panels go through the readTopFragment host, and leaving its placeholder locks the
        // drawer shut through the listener in setupNavigation.
        Navigation.findNavController(this, R.id.readTopFragment).navigate(action);
    }

    /**
     * Shows the reading menu over the page.
     */
    @Override
    public void showReadMenu() {
        // Leaving placeholder on this host brings the system bars back through the listener in
        // setupNavigation.
        Navigation.findNavController(this, R.id.settingFragment).navigate(R.id.action_global_to_readSettingFragment);
    }

    /**
     * Translates the selected text in the top panel.
     */
    @Override
    public void translate(String text) {
        Bundle args = new Bundle();
        // The text passes through trimPunctuation before it is stored under EXTRA_TRANSLATE.
        args.putString(EXTRA_TRANSLATE, PunctuationTrimmer.instance.trimPunctuation(text));
        Navigation.findNavController(this, R.id.readTopFragment).navigate(R.id.action_global_to_translateFragment, args);
    }

    /**
     * A bookmark is named by the first words of its page.
     */
    @Override
    public String getMarkTitle(PageInfo page) {
        // Asks for MARK_TITLE_WORDS, that is 10, words of the page's text.
        return getPageDataModel().getPageText(page, MARK_TITLE_WORDS);
    }

    @Override
    public BookType getBookType() {
        return BookType.Ebook;
    }

    /**
     * Where the book was opened from (ReadData's source).
     */
    @Override
    public int getOpenSource() {
        // Goes through getReadData, so an intent with no book gives the empty ReadData's source.
        return getReadData().getSource();
    }

    /**
     * Back order: pop the top panel if it isn't at placeholder, then close the open drawer, and
     * only then leave (through the placeholder's back handler).
     */
    @Override
    public void onBackPressed() {
        if (findDestinationId(R.id.readTopFragment) != R.id.placeholder) {
            Navigation.findNavController(this, R.id.readTopFragment).navigateUp();
        } else if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
            getDrawerLayout().closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reapplies immersive mode on return, because the destination listener only fires on a change.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only the menu host matters here; the system bars stay visible while a menu is open.
        if (findDestinationId(R.id.settingFragment) == R.id.placeholder) {
            hideSystemUi();
            setStatusBarTranslucent(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a book that produced pages is reported as read.
        if (bookLoaded) {
            // getReadData is cached by then, so the reported book is the same object that was
            // opened.
            ReadReceiver.companion.sendBookOpened(this, getReadData());
        }
    }
}
