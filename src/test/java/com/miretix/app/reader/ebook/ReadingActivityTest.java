/*
 * Exercises ReadingActivity end to end under Robolectric. TestBooks writes a book, then a shelf
 * row, a share intent or the splash asks the system to start the reader. reader() takes that
 * recorded intent, builds the activity step by step and idles until a page or an error dialog
 * shows. Pages are checked through the pager's current view holder and through the text its
 * ReadView draws, read back from a shadow canvas by reflection. The loading field is written by
 * reader()'s title observer and read by assertFirstPage, so reader() must run before each
 * first-page check.
 */
package com.miretix.app.reader.ebook;

import static com.miretix.app.reader.ebook.TestBooks.idleUntil;
import static com.miretix.app.reader.ebook.TestBooks.row;
import static com.miretix.app.reader.ebook.TestBooks.shelf;
import static com.miretix.app.reader.ebook.TestBooks.started;
import static com.miretix.app.reader.ebook.TestBooks.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.bookstate.SavedBookStore;
import app.reader.store.AppSettings;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.base.AppViewModelFactory;
import com.miretix.app.litreader.FileReceiveActivity;
import com.miretix.app.litreader.SplashActivity;
import com.miretix.app.reader.ebook.adapter.ReadingPageHolder;
import com.miretix.app.reader.ebook.pageinfo.PageInfoViewModel;
import com.miretix.app.reader.ebook.view.ReadView;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens test-made books the app's ways (a shelf row, a file shared by another app, the splash
 * reopening the last book) and reads the pages on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {
    /**
     * Holds books that reach the reader only through a share intent, apart from the storage folder
     * the shelf scans; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Robolectric's application, used for string resources, the launcher intent and the external
     * files folder where the reader's saved state and page cache are looked for.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The app's settings object keeps the first test's preferences for the whole JVM: the book a
     * previous test read is not the last book of this one's fresh start, and the text size a
     * previous test picked is not this one's (the default, 18).
     */
    @Before
    public void freshStart() {
        // Without this, the splash in the first test could reopen a book left by another test
        // instead of the shared FB2.
        SavedBookStore.INSTANCE.clearSavedBook();
        AppSettings.INSTANCE.setReaderFontSize(18);
    }

    /** What the loading screen showed when the book's title came: "shown <title>" while it covers the page. */
    private String loading;

    /**
     * Job 1: an EPUB from the shelf, an FB2 shared by another app, and that FB2 again from the
     * splash as the last book read: each shows its title on the loading screen, then page 1 with
     * the book's first text, "1/N" and the section title.
     */
    @Test
    public void opensFromTheShelfAnotherAppAndTheSplash() throws Exception {
        // The EPUB goes where the shelf scans; the FB2 goes to the temporary folder, so only the
        // share below can open it.
        TestBooks.epub(storage(), "lighthouse.epub");
        File fb2 = TestBooks.fb2(folder.getRoot(), "lighthouse.fb2");
        Activity shelf = shelf();
        row(shelf, "lighthouse.epub").performClick();
        // The row click only records a start request; reader() builds the ReadingActivity it
        // names.
        ActivityController<ReadingActivity> reader = reader();
        assertFirstPage(reader.get(), TestBooks.FIRST_WORDS);
        // Each reader is destroyed before the next entry point, so only one ReadingActivity is
        // live when the next one is checked.
        reader.pause().stop().destroy();

        // Shaped like another app's share: ACTION_SEND with the file's Uri in EXTRA_STREAM and a
        // generic binary type, so the type gives no hint of the format.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fb2));
        // setup() runs the receiver through create, start and resume; it is expected to ask for
        // ReadingActivity, which reader() asserts.
        Robolectric.buildActivity(FileReceiveActivity.class, share).setup();
        reader = reader();
        // The FB2 section's title is its first paragraph.
        assertFirstPage(reader.get(), TestBooks.CHAPTERS[0] + " " + TestBooks.FIRST_WORDS);
        reader.pause().stop().destroy();

        // The launcher intent of the app's own package starts the splash, which should reopen the
        // last book read, the FB2 from the share.
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Runs main-looper work posted up to a second ahead, letting the splash's start request
        // through before reader() reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reader = reader();
        // The parcel named EXTRA_DATA must carry the FB2's own path, not the EPUB opened first.
        assertEquals(fb2.getPath(), reader.get().getIntent().<app.reader.source.model.ReadData>getParcelableExtra("EXTRA_DATA").getFile());
        assertFirstPage(reader.get(), TestBooks.CHAPTERS[0] + " " + TestBooks.FIRST_WORDS);
    }

    /**
     * A MOBI from the shelf, and an HTML file once the shelf's filter has the HTML type on: each
     * shows its first page (its first heading, then its text) and its last, and its headings are its
     * contents. A JSON file, with the JSON type on, shows its text from its first line.
     */
    @Test
    public void opensMobiHtmlJsonFromTheShelf() throws Exception {
        // Compression 2 is written into the header while the text records are always
        // PalmDOC-compressed by mobi().
        TestBooks.mobi(storage(), "lighthouse.mobi", 2);
        TestBooks.html(storage(), "lighthouse.html");
        // Two lines of JSON written as is; the page must show the first line verbatim at its top.
        Files.write(new File(storage(), "plan.json").toPath(), "{\"plan\": \"sow the seeds\",\n\"month\": \"May\"}\n".getBytes());
        Activity shelf = shelf();
        row(shelf, "lighthouse.mobi").performClick();
        assertOpensWithHeadings();
        shelf.findViewById(R.id.btnFilter).performClick();
        // The filter dialog appears only after work on the main looper, so it is polled for.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        filter.getListView().performItemClick(null, 7, 7); // HTML
        filter.getListView().performItemClick(null, 5, 5); // JSON
        // Confirming applies both types; row() below then waits until the list shows the HTML and
        // JSON files.
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(shelf, "lighthouse.html").performClick();
        assertOpensWithHeadings();
        row(shelf, "plan.json").performClick();
        ActivityController<ReadingActivity> reader = reader();
        // JSON has no headings, so only the drawn text is checked, not the first-page layout.
        String text = drawnText(currentPage(reader.get()).getReadingView());
        assertTrue(text, text.startsWith("{\"plan\": \"sow the seeds\","));
    }

    /** The reader started shows the first page, the headings as contents, and the end on the last page. */
    private void assertOpensWithHeadings() throws Exception {
        ActivityController<ReadingActivity> reader = reader();
        assertFirstPage(reader.get(), TestBooks.CHAPTERS[0] + " " + TestBooks.FIRST_WORDS);
        List<String> contents = new ArrayList<>();
        // A LiveData observer on an active owner gets the current value at once, so contents is
        // filled before the assertion below.
        reader.get().getTocList().observe(reader.get(), toc -> toc.forEach(chapter -> contents.add(chapter.getTitle())));
        assertEquals(Arrays.asList(TestBooks.CHAPTERS), contents);
        // A page set before the pager reaches the reading place would be taken back, so the jump
        // waits for it.
        idleUntil(() -> settled(reader.get()));
        ViewPager2 pager = reader.get().findViewById(R.id.viewPager);
        int last = pager.getAdapter().getItemCount() - 1;
        // false jumps without the scroll animation, so only the new holder's binding has to be
        // waited for.
        pager.setCurrentItem(last, false);
        idleUntil(() -> currentPage(reader.get()) != null && currentPage(reader.get()).getAdapterPosition() == last);
        // Every paragraph ends with this phrase, so the last page of chapter two must end with it.
        assertTrue(drawnText(currentPage(reader.get()).getReadingView()).endsWith("watched the ships pass the reef"));
        reader.pause().stop().destroy();
    }

    private void assertFirstPage(ReadingActivity activity, String firstWords) throws Exception {
        // reader() recorded this when the first non-empty title arrived: the load screen must have
        // been visible then, with the title in the top bar.
        assertEquals("shown " + TestBooks.TITLE, loading);
        // By the time the first page is checked, the load fragment must be hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.loadFragment).isHidden());
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        ReadingPageHolder page = currentPage(activity);
        // More than two pages shows the book was split into pages rather than put on one.
        assertTrue(pager.getAdapter().getItemCount() > 2);
        // The number reads position plus one over the page count, so a five-page book shows 1/5
        // here.
        assertEquals("1/" + pager.getAdapter().getItemCount(), page.getPageNumberView().getText().toString());
        assertEquals(TestBooks.CHAPTERS[0], page.getSectionView().getText().toString());
        String text = drawnText(page.getReadingView());
        assertTrue(text, text.startsWith(firstWords));
    }

    /** Job 2: taps on the right and left quarters and a swipe turn one page; the last page stays put. */
    @Test
    public void tapsTurnPagesAndStopAtTheEnd() throws Exception {
        // openFromShelf waits until the pager sits on the reading place, so the taps below are not
        // undone.
        ReadingActivity activity = openFromShelf(TestBooks.epub(storage(), "a.epub")).get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        int count = pager.getAdapter().getItemCount();
        // 0.9 of the width lies in the right quarter and turns forward; 0.1 in the left quarter
        // turns back.
        tap(currentPage(activity).getReadingView(), 0.9f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/" + count, currentPage(activity).getPageNumberView().getText().toString());
        tap(currentPage(activity).getReadingView(), 0.1f);
        assertEquals(0, pager.getCurrentItem());
        // A drag from 80% to 20% of the screen width moves one page forward, back to position 1.
        swipeLeft(activity);
        assertEquals(1, pager.getCurrentItem());

        // Jumps to the last page without animation and waits for its holder before tapping.
        pager.setCurrentItem(count - 1, false);
        idleUntil(() -> currentPage(activity) != null && currentPage(activity).getAdapterPosition() == count - 1);
        // A forward tap on the last page must leave the pager where it is.
        tap(currentPage(activity).getReadingView(), 0.9f);
        assertEquals(count - 1, pager.getCurrentItem());

        // The vertical turn style, picked on the settings page, shows the same pages in the scrolling list.
        tap(currentPage(activity).getReadingView(), 0.5f);
        idleUntil(() -> activity.findViewById(R.id.btnSetting) != null);
        activity.findViewById(R.id.btnSetting).performClick();
        idleUntil(() -> activity.findViewById(R.id.btnStyle) != null);
        activity.findViewById(R.id.btnStyle).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The style list is found inside the dialog's window and its row matched by the vertical
        // style's text, not by position.
        clickRow(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), app.getString(R.string.reader_vertical));
        // The vertical style swaps the pager out for a list under readingBgLayout, so
        // currentPage() returns null from here on.
        idleUntil(() -> activity.findViewById(R.id.viewPager) == null && activity.findViewById(R.id.readingBgLayout) != null);
        RecyclerView list = findList(activity.findViewById(R.id.readContent));
        // The list holds the same number of pages the pager did.
        assertEquals(count, list.getAdapter().getItemCount());
        TextView number = activity.findViewById(R.id.textPageNumber);
        // The reading place was the last page, so the number reads count/count, for example 5/5.
        assertEquals(count + "/" + count, number.getText().toString());
    }

    /** Job 3: a reopened book starts at the page it was left on; its pages come from the page cache. */
    @Test
    public void reopensAtTheSavedPageWithCachedPages() throws Exception {
        File book = TestBooks.epub(storage(), "saved.epub");
        Activity shelf = shelf();
        row(shelf, book.getName()).performClick();
        ActivityController<ReadingActivity> first = reader();
        idleUntil(() -> settled(first.get()));
        ViewPager2 pager = first.get().findViewById(R.id.viewPager);
        // More than three pages lets index 2 be a middle page and makes the three-entry cache
        // below shorter than a fresh pagination.
        assertTrue(pager.getAdapter().getItemCount() > 3);
        // Index 2 is the third page, the place the reopened book must return to.
        pager.setCurrentItem(2, false);
        File books = app.getExternalFilesDir(null);
        // The saved state is searched for anywhere under the external files folder; waiting until
        // its lastPos no longer reads [0,0,0] shows the move to index 2 was saved before the
        // reader is destroyed.
        idleUntil(() -> fileNamed(books, "book-state.json") != null
                && !readText(fileNamed(books, "book-state.json")).contains("\"lastPos\":[0,0,0]"));
        first.pause().stop().destroy();

        // The reopened book shows the cached pages: the cache is cut down to its first three.
        File[] cached = fileNamed(books, "pages").listFiles();
        // Exactly one cache file is expected: this book's pages, stored as a JSON array with one
        // entry per page.
        assertEquals(1, cached.length);
        org.json.JSONArray pages = new org.json.JSONArray(readText(cached[0]));
        org.json.JSONArray three = new org.json.JSONArray();
        // Keeping entries 0 to 2 means a reader that paginated again would show more than three
        // pages, while one using the cache shows exactly three.
        for (int i = 0; i < 3; i++) {
            three.put(pages.get(i));
        }
        java.nio.file.Files.write(cached[0].toPath(), three.toString().getBytes("UTF-8"));

        row(shelf, book.getName()).performClick();
        ReadingActivity again = reader().get();
        ViewPager2 reopened = again.findViewById(R.id.viewPager);
        // reopened is captured once; the wait needs the pager on index 2 and its holder bound.
        idleUntil(() -> reopened != null && reopened.getCurrentItem() == 2 && currentPage(again) != null);
        // 3/3 is the third of the three cached pages, so both the saved place and the cut cache
        // were used.
        assertEquals("3/3", currentPage(again).getPageNumberView().getText().toString());
    }

    /** A larger text size from the reading menu paginates again and keeps the reading place. */
    @Test
    public void largerTextRepaginatesAtTheSamePlace() throws Exception {
        ReadingActivity activity = openFromShelf(TestBooks.epub(storage(), "size.epub")).get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        int count = pager.getAdapter().getItemCount();
        // Index 2 already falls in chapter two at the starting size, as the next assertion
        // confirms.
        pager.setCurrentItem(2, false);
        idleUntil(() -> currentPage(activity) != null && currentPage(activity).getAdapterPosition() == 2);
        assertEquals(TestBooks.CHAPTERS[1], currentPage(activity).getSectionView().getText().toString());

        // The starting size, which freshStart set to 18 before the test.
        int size = AppSettings.INSTANCE.getReaderFontSize();
        tap(currentPage(activity).getReadingView(), 0.5f);
        idleUntil(() -> activity.findViewById(R.id.btnAddFont) != null);
        // Four clicks are expected to raise the size by 8, two per click: 18 becomes 26.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.btnAddFont).performClick();
        }
        // Settled: the pages shown are made at the new size and the pager is on the reading place.
        PageInfoViewModel pages = new ViewModelProvider(activity, AppViewModelFactory.INSTANCE).get("TAG_PAGE_DATA_MODEL", PageInfoViewModel.class);
        // Waits for page data made at the new size and for the pager to sit on the reading place
        // again; checking the size alone could read pages before the pager moved.
        idleUntil(() -> pages.getPageData().getValue() != null && pages.getPageData().getValue().getTextStyle().getFontSize() == size + 8
                && settled(activity));
        assertEquals(size + 8, (int) AppSettings.INSTANCE.getReaderFontSize());
        // Larger text fits less on each page, so the count must grow past the first pagination.
        assertTrue(pager.getAdapter().getItemCount() > count);
        ReadingPageHolder page = currentPage(activity);
        assertEquals(TestBooks.CHAPTERS[1], page.getSectionView().getText().toString());
        // The kept place is the start of chapter two: the page begins with its first paragraph,
        // paragraph 1 of part 2.
        assertTrue(drawnText(page.getReadingView()).startsWith(TestBooks.paragraph(1, 0)));
    }

    /**
     * Job 5: a zip named .epub with no book in it, or a MOBI of a compression that is not read
     * (HUFF/CDIC), shared by another app (the shelf leaves them out), ends in the open-error
     * dialog, which closes the reader.
     */
    @Test
    public void unreadableBookShowsTheOpenError() throws Exception {
        // Both files sit in the temporary folder, so sharing is the only way they reach the
        // reader.
        for (File broken : new File[] {TestBooks.brokenEpub(folder.getRoot(), "broken.epub"), TestBooks.mobi(folder.getRoot(), "huff.mobi", 17480)}) {
            Robolectric.buildActivity(FileReceiveActivity.class, new Intent(Intent.ACTION_SEND)
                    .setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(broken))).setup();
            // reader() returns once the error dialog shows, since no page number ever appears.
            ReadingActivity activity = reader().get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.ebook_open_error), message.getText().toString());
            // The positive button must close the reader; idling lets the click's posted work run
            // before isFinishing is checked.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    // --- helpers

    /**
     * Starts the app, taps the book's shelf row and waits for the reader's first page, with the
     * reading place set on it (a page turned before that is taken back).
     */
    private ActivityController<ReadingActivity> openFromShelf(File book) {
        // shelf() launches the app again on every call, so each open starts from the launcher.
        row(shelf(), book.getName()).performClick();
        ActivityController<ReadingActivity> controller = reader();
        idleUntil(() -> settled(controller.get()));
        return controller;
    }

    /** The pager shows the page the state model holds as the reading place. */
    private static boolean settled(ReadingActivity activity) {
        // The holder is null before binding and the state model's page is null before pagination
        // ends; once both exist, the holder's adapter position must equal the saved page index.
        return currentPage(activity) != null && stateModel(activity).getCurrentPage() != null
                && currentPage(activity).getAdapterPosition() == stateModel(activity).getCurrentPage().getPageIndex();
    }

    /**
     * Starts the reader the app asked for, noting what the loading screen shows when the book's
     * title comes, and waits until it has a page to show or has failed.
     */
    private ActivityController<ReadingActivity> reader() {
        // started() consumes the request, so each call handles one start.
        Intent intent = started();
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        // Only create() runs here, so the title observer is attached before start and resume let
        // the book load.
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).create();
        ReadingActivity activity = controller.get();
        // Cleared for each reader so assertFirstPage checks this open's loading screen, not an
        // earlier one.
        loading = null;
        activity.getBookTitle().observe(activity, title -> {
            // Only the first non-empty title counts: it records whether the load screen was on
            // screen at that moment, and the top bar's title text.
            if (loading == null && !title.isEmpty()) {
                View screen = activity.getSupportFragmentManager().findFragmentById(R.id.loadFragment).getView();
                loading = (screen.isShown() ? "shown " : "hidden ") + ((Topbar) activity.findViewById(R.id.topbar)).getTitleText();
            }
        });
        // visible() attaches the window so views get sizes, which drawing and taps need.
        controller.start().postCreate(null).resume().visible();
        // Ends on a page whose number is filled in, or on a showing dialog for a book that fails
        // to open.
        idleUntil(() -> (currentPage(activity) != null && currentPage(activity).getPageNumberView().length() > 0)
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return controller;
    }

    private static ReadStateViewModel stateModel(ReadingActivity activity) {
        // The key must match the one the activity uses, or a second, empty model would be made.
        return new ViewModelProvider(activity, AppViewModelFactory.INSTANCE).get("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    }

    /** The page row the pager shows, or null before it has one. */
    private static ReadingPageHolder currentPage(ReadingActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        if (pager == null) {
            return null;
        }
        // ViewPager2 keeps its pages in an inner RecyclerView as child 0; the holder for the
        // current item is null until bound.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        return (ReadingPageHolder) list.findViewHolderForAdapterPosition(pager.getCurrentItem());
    }

    /** Clicks the row of a list that shows the given text. */
    private static void clickRow(RecyclerView list, String text) {
        // Dialog rows are bound after the dialog shows, so the list is polled until it has
        // children.
        idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contains is used because textOf joins every text in the row with spaces.
            if (textOf(row).contains(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no bound row shows the text.
        throw new AssertionError("no row " + text);
    }

    private static String textOf(View view) {
        // Depth first: a TextView gives its text, a group gives its children's texts each followed
        // by a space, and any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    private static RecyclerView findList(View view) {
        // Depth first, returning the first RecyclerView met, or null when the tree has none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The words the page view draws: the view is drawn again and the words its page canvas got are
     * joined with spaces.
     */
    private static String drawnText(ReadView view) throws Exception {
        // paintContext and myCanvas are private, so reflection reaches the Canvas the view paints
        // its page on; Robolectric's shadow records each text drawn on it.
        Field contextField = ReadView.class.getDeclaredField("paintContext");
        contextField.setAccessible(true);
        Object paintContext = contextField.get(view);
        Field canvasField = paintContext.getClass().getDeclaredField("myCanvas");
        canvasField.setAccessible(true);
        ShadowCanvas canvas = shadowOf((Canvas) canvasField.get(paintContext));
        // Cleared so the history holds only the text from this draw.
        canvas.resetCanvasHistory();
        view.setThemeColor(ReadTheme.DarkTheme);
        view.setThemeColor(ReadTheme.WhiteTheme);
        // The throwaway bitmap has the view's size; Bitmap.createBitmap throws on a zero width or
        // height, so the view must already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        StringBuilder text = new StringBuilder();
        // Each text event is one drawn run; joining them with single spaces gives strings
        // comparable with paragraph().
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            text.append(i == 0 ? "" : " ").append(canvas.getDrawnTextEvent(i).text);
        }
        return text.toString();
    }

    /** A tap at the given fraction of the page's width, half way down. */
    private static void tap(View view, float xFraction) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tests use 0.9 for the right quarter, 0.1 for the left and 0.5 for the middle; y is
        // always half the height.
        float x = view.getWidth() * xFraction;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn from right to left across the screen. */
    private static void swipeLeft(Activity activity) {
        View root = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // Starts at 80% of the width; ten moves of 6% each end at 0.8 - 10 × 0.06 = 20%, where the
        // finger lifts at 110 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, root.getWidth() * 0.8f, root.getHeight() / 2f, 0));
        for (int i = 1; i <= 10; i++) {
            // Advances the looper clock 10 ms between moves, keeping it in step with the event
            // times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, root.getWidth() * (0.8f - i * 0.06f), root.getHeight() / 2f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, root.getWidth() * 0.2f, root.getHeight() / 2f, 0));
        // One second lets the page settle after the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static File fileNamed(File dir, String name) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which ends that branch of the
        // search.
        if (files == null) {
            return null;
        }
        // Depth first, returning the first file or folder with the exact name, so it also finds
        // the pages folder.
        for (File file : files) {
            if (file.getName().equals(name)) {
                return file;
            }
            File found = file.isDirectory() ? fileNamed(file, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns an empty string when the file cannot be read, so polling conditions simply fail and
     * retry.
     */
    private static String readText(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
