package com.miretix.app.reader.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.book.format.BookFormat;
import app.reader.common.AppCore;
import app.reader.source.ReaderLauncher;
import app.reader.store.AppSettings;

import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.reader.ebook.adapter.ReadingPageHolder;
import com.miretix.app.reader.ebook.pageinfo.PageInfoViewModel;
import com.miretix.app.reader.ebook.view.ReadView;
import com.miretix.app.reader.read.model.TurnStyle;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.ViewModelProvider;

import com.miretix.app.base.AppViewModelFactory;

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
 * Opens test-made books through ReaderLauncher (the shelf's way in) and reads the pages on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppCore.INSTANCE.initApplication(app);
        AppSettings.INSTANCE.init();
    }

    /** Job 1: an EPUB and an FB2 open at page 1 with the book's first text, "1/N" and the section. */
    @Test
    public void opensEpubAndFb2AtTheirFirstPage() throws Exception {
        for (File book : new File[]{TestBooks.epub(folder.getRoot(), "lighthouse.epub"), TestBooks.fb2(folder.getRoot(), "lighthouse.fb2")}) {
            ActivityController<ReadingActivity> reader = open(book, book.getName().endsWith(".fb2") ? BookFormat.Fb2 : BookFormat.Epub);
            ReadingActivity activity = reader.get();
            Topbar loadingBar = activity.findViewById(R.id.topbar);
            assertEquals(TestBooks.TITLE, loadingBar.getTitleText());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.loadFragment).isHidden());
            ReadingPageHolder page = currentPage(activity);
            String[] label = page.getPageNumberView().getText().toString().split("/");
            assertEquals("1", label[0]);
            assertTrue(Integer.parseInt(label[1]) > 2);
            assertEquals(TestBooks.CHAPTERS[0], page.getSectionView().getText().toString());
            // The FB2 section's title is its first paragraph.
            String text = drawnText(page.getReadingView());
            assertTrue(text, text.startsWith(TestBooks.FIRST_WORDS) || text.startsWith(TestBooks.CHAPTERS[0] + " " + TestBooks.FIRST_WORDS));
            reader.pause().stop().destroy();
        }
    }

    /** Job 2: taps on the right and left quarters turn one page; the last page stays put. */
    @Test
    public void tapsTurnPagesAndStopAtTheEnd() throws Exception {
        ReadingActivity activity = open(TestBooks.epub(folder.getRoot(), "a.epub"), BookFormat.Epub).get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        int count = pager.getAdapter().getItemCount();
        tap(currentPage(activity).getReadingView(), 0.9f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/" + count, currentPage(activity).getPageNumberView().getText().toString());
        tap(currentPage(activity).getReadingView(), 0.1f);
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(count - 1, false);
        idleUntil(() -> currentPage(activity) != null && currentPage(activity).getAdapterPosition() == count - 1);
        tap(currentPage(activity).getReadingView(), 0.9f);
        assertEquals(count - 1, pager.getCurrentItem());

        // The vertical turn style, picked on the settings page, shows the same pages in the scrolling list.
        tap(currentPage(activity).getReadingView(), 0.5f);
        idleUntil(() -> activity.findViewById(R.id.btnSetting) != null);
        activity.findViewById(R.id.btnSetting).performClick();
        idleUntil(() -> activity.findViewById(R.id.btnStyle) != null);
        activity.findViewById(R.id.btnStyle).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        clickRow(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), app.getString(R.string.reader_vertical));
        idleUntil(() -> activity.findViewById(R.id.viewPager) == null && activity.findViewById(R.id.readingBgLayout) != null);
        RecyclerView list = findList(activity.findViewById(R.id.readContent));
        assertEquals(count, list.getAdapter().getItemCount());
        TextView number = activity.findViewById(R.id.textPageNumber);
        assertEquals(count + "/" + count, number.getText().toString());
    }

    /** Job 3: a reopened book starts at the page it was left on; its pages come from the page cache. */
    @Test
    public void reopensAtTheSavedPageWithCachedPages() throws Exception {
        File book = TestBooks.epub(folder.getRoot(), "saved.epub");
        ActivityController<ReadingActivity> first = open(book, BookFormat.Epub);
        ViewPager2 pager = first.get().findViewById(R.id.viewPager);
        assertTrue(pager.getAdapter().getItemCount() > 3);
        pager.setCurrentItem(2, false);
        File books = app.getExternalFilesDir(null);
        idleUntil(() -> fileNamed(books, "book-state.json") != null
                && !readText(fileNamed(books, "book-state.json")).contains("\"lastPos\":[0,0,0]"));
        first.pause().stop().destroy();

        // The reopened book shows the cached pages: the cache is cut down to its first three.
        File[] cached = fileNamed(books, "pages").listFiles();
        assertEquals(1, cached.length);
        org.json.JSONArray pages = new org.json.JSONArray(readText(cached[0]));
        org.json.JSONArray three = new org.json.JSONArray();
        for (int i = 0; i < 3; i++) {
            three.put(pages.get(i));
        }
        java.nio.file.Files.write(cached[0].toPath(), three.toString().getBytes("UTF-8"));

        ReadingActivity again = open(book, BookFormat.Epub).get();
        ViewPager2 reopened = again.findViewById(R.id.viewPager);
        idleUntil(() -> reopened.getCurrentItem() == 2 && currentPage(again) != null);
        assertEquals("3/3", currentPage(again).getPageNumberView().getText().toString());
    }

    /** A larger text size from the reading menu paginates again and keeps the reading place. */
    @Test
    public void largerTextRepaginatesAtTheSamePlace() throws Exception {
        ReadingActivity activity = open(TestBooks.epub(folder.getRoot(), "size.epub"), BookFormat.Epub).get();
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        int count = pager.getAdapter().getItemCount();
        pager.setCurrentItem(2, false);
        idleUntil(() -> currentPage(activity) != null && currentPage(activity).getAdapterPosition() == 2);
        assertEquals(TestBooks.CHAPTERS[1], currentPage(activity).getSectionView().getText().toString());

        int size = AppSettings.INSTANCE.getReaderFontSize();
        tap(currentPage(activity).getReadingView(), 0.5f);
        idleUntil(() -> activity.findViewById(R.id.btnAddFont) != null);
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.btnAddFont).performClick();
        }
        // Settled: the pages shown are made at the new size and the pager is on the reading place.
        PageInfoViewModel pages = new ViewModelProvider(activity, AppViewModelFactory.INSTANCE).get("TAG_PAGE_DATA_MODEL", PageInfoViewModel.class);
        idleUntil(() -> pages.getPageData().getValue() != null && pages.getPageData().getValue().getTextStyle().getFontSize() == size + 8
                && stateModel(activity).getCurrentPage() != null && currentPage(activity) != null
                && currentPage(activity).getAdapterPosition() == stateModel(activity).getCurrentPage().getPageIndex());
        assertEquals(size + 8, (int) AppSettings.INSTANCE.getReaderFontSize());
        assertTrue(pager.getAdapter().getItemCount() > count);
        ReadingPageHolder page = currentPage(activity);
        assertEquals(TestBooks.CHAPTERS[1], page.getSectionView().getText().toString());
        assertTrue(drawnText(page.getReadingView()).startsWith(TestBooks.paragraph(1, 0)));
    }

    /** Job 5: a zip named .epub with no book in it ends in the open-error dialog, which closes the reader. */
    @Test
    public void unreadableBookShowsTheOpenError() throws Exception {
        File broken = TestBooks.brokenEpub(folder.getRoot(), "broken.epub");
        ReaderLauncher.instance.openPath(app, broken.getPath(), BookFormat.Epub, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReadingActivity activity = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.ebook_open_error), message.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    // --- helpers

    private ActivityController<ReadingActivity> open(File book, BookFormat format) {
        ReaderLauncher.instance.openPath(app, book.getPath(), format, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        ReadingActivity activity = controller.get();
        idleUntil(() -> currentPage(activity) != null && currentPage(activity).getPageNumberView().length() > 0);
        return controller;
    }

    private static ReadStateViewModel stateModel(ReadingActivity activity) {
        return new ViewModelProvider(activity, AppViewModelFactory.INSTANCE).get("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    }

    /** The page row the pager shows, or null before it has one. */
    private static ReadingPageHolder currentPage(ReadingActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        if (pager == null) {
            return null;
        }
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        return (ReadingPageHolder) list.findViewHolderForAdapterPosition(pager.getCurrentItem());
    }

    /** Clicks the row of a list that shows the given text. */
    private static void clickRow(RecyclerView list, String text) {
        idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (textOf(row).contains(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String textOf(View view) {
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
        Field contextField = ReadView.class.getDeclaredField("paintContext");
        contextField.setAccessible(true);
        Object paintContext = contextField.get(view);
        Field canvasField = paintContext.getClass().getDeclaredField("myCanvas");
        canvasField.setAccessible(true);
        ShadowCanvas canvas = shadowOf((Canvas) canvasField.get(paintContext));
        canvas.resetCanvasHistory();
        view.setThemeColor(ReadTheme.DarkTheme);
        view.setThemeColor(ReadTheme.WhiteTheme);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            text.append(i == 0 ? "" : " ").append(canvas.getDrawnTextEvent(i).text);
        }
        return text.toString();
    }

    /** A tap at the given fraction of the page's width, half way down. */
    private static void tap(View view, float xFraction) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = view.getWidth() * xFraction;
        float y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File fileNamed(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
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

    private static String readText(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Idles the main looper until the condition holds; background work runs on real threads. */
    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertFalse("timed out", System.currentTimeMillis() > end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
