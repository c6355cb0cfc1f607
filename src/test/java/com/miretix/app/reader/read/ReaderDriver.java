/*
 * Static helpers for Robolectric tests that write an FB2 book to external storage, start the app
 * at its shelf, open the book in ReadingActivity, and then touch, click and drag its views. Almost
 * every action ends in idle() or waitFor(), which advance the main looper's clock so that posted
 * work and animations run. waitFor also sleeps briefly between rounds so that background threads
 * can finish. The page on screen is read both from the pager's visible holder and from
 * ReadStateViewModel, and pageLabel waits until the two agree. A test calls shelf(), then book(),
 * then open(), before using the page helpers on the returned reader.
 */
package com.miretix.app.reader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.book.format.BookFormat;
import app.bookstate.SavedBookStore;
import app.reader.source.ReaderLauncher;

import com.miretix.app.base.AppViewModelFactory;
import com.miretix.app.litreader.StartApp;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.ebook.adapter.ReadingPageHolder;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens a test-made FB2 from the shelf and acts on the reader as a user would. */
final class ReaderDriver {
    /**
     * Written as the book-title in the book's description.
     */
    static final String TITLE = "The Lighthouse Keeper";
    /** Parts and their chapters: the contents tree. */
    static final String[][] PARTS = {{"Part One", "Chapter 1", "Chapter 2"}, {"Part Two", "Chapter 3"}};

    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private ReaderDriver() {
    }

    /** Words of paragraph i of chapter c; the first paragraph of each chapter names it. */
    static String paragraph(int c, int i) {
        return (i == 0 ? "Keeper" + (c + 1) + " begins here and " : "") + "line " + (i + 1)
                + " tells how the keeper climbed the stairs, trimmed the wick and watched the ships pass";
    }

    static File book(String name) throws Exception {
        // The whole document is built in one builder: a description holding the title and
        // language, then a body of nested sections.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook"
                + " xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info><book-title>"
                + TITLE + "</book-title><lang>en</lang></title-info></description><body>");
        // chapter counts across parts rather than restarting in each one, so Part Two's "Chapter
        // 3" gets index 2 and its first paragraph names Keeper3.
        int chapter = 0;
        for (String[] part : PARTS) {
            xml.append("<section><title><p>").append(part[0]).append("</p></title>");
            // k starts at 1 because element 0 of each PARTS row is the part's own title; the
            // header also advances the global chapter index.
            for (int k = 1; k < part.length; k++, chapter++) {
                xml.append("<section><title><p>").append(part[k]).append("</p></title>");
                // Every chapter gets 25 paragraphs, numbered from 0 so that only the first one
                // carries the Keeper marker.
                for (int i = 0; i < 25; i++) {
                    xml.append("<p>").append(paragraph(chapter, i)).append("</p>");
                }
                xml.append("</section>");
            }
            xml.append("</section>");
        }
        // Each test passes its own name, so books land side by side under Books in external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Books/" + name);
        // mkdirs creates the Books folder when it is absent; its result is ignored, since it also
        // returns false when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The closing tags are appended only here, so the builder holds the complete document
            // just before it is encoded as UTF-8, matching the encoding the header declares.
            out.write(xml.append("</body></FictionBook>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * The app's start: splash, then the shelf (its first scan prompt turned down). The settings
     * object outlives a test in this JVM: the book an earlier test read is no last book to reopen.
     */
    static Activity shelf() {
        SavedBookStore.INSTANCE.clearSavedBook();
        Activity shelf = StartApp.launch();
        // The latest dialog is taken to be the scan prompt; the cast expects it to be an AppCompat
        // AlertDialog.
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (prompt != null && prompt.isShowing()) {
            // The negative button turns the prompt down, and idle() lets the dismissal run before
            // the shelf is returned.
            prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        return shelf;
    }

    /**
     * The shelf opens the book as it does for a tap on its row; waits for the first page and for
     * the reading place to be set on it (a page turned before that is taken back).
     */
    static ActivityController<ReadingActivity> open(Activity shelf, File book) {
        // The launcher only records a start intent under Robolectric, so the activity is built by
        // hand from that intent below.
        ReaderLauncher.instance.openPath(shelf, book.getPath(), BookFormat.Fb2, 0);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        // Checks that the shelf really targeted ReadingActivity before that intent is used.
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start, post-create, resume and making it
        // visible.
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        ReadingActivity reader = controller.get();
        // A non-empty page number is taken as the sign that the first page has been paginated and
        // bound.
        waitFor("first page", () -> page(reader) != null && page(reader).getPageNumberView().length() > 0);
        // The label is dropped; the call is here for its wait, so a test's first page action is
        // not undone by the state catching up afterwards.
        pageLabel(reader);
        return controller;
    }

    static ReadStateViewModel state(ReadingActivity reader) {
        // Using the same key and factory as the activity makes the provider return the model
        // instance the reader already holds, not a fresh one.
        return new ViewModelProvider(reader, AppViewModelFactory.INSTANCE).get("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    }

    /** The page row on screen, or null while there is none. */
    static ReadingPageHolder page(ReadingActivity reader) {
        // Returns null when the layout holding the pager is not there yet.
        ViewPager2 pager = reader.findViewById(R.id.viewPager);
        if (pager == null) {
            return null;
        }
        // ViewPager2's first child is its internal RecyclerView; the holder for currentItem is
        // null until that position is laid out, so callers poll until it is not.
        return (ReadingPageHolder) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
    }

    /** "n/N" of the page on screen, once the pager and the state agree on it. */
    static String pageLabel(ReadingActivity reader) {
        // During a turn or a repagination, the pager's holder position and the model's page index
        // can briefly differ; requiring them to match keeps the label from being read off a stale
        // page.
        waitFor("page settled", () -> page(reader) != null && state(reader).getCurrentPage() != null
                && page(reader).getAdapterPosition() == state(reader).getCurrentPage().getPageIndex());
        return page(reader).getPageNumberView().getText().toString();
    }

    static int pageCount(ReadingActivity reader) {
        // A label "12/40" splits into "12" and "40", so this returns 40.
        return Integer.parseInt(pageLabel(reader).split("/")[1]);
    }

    /** Waits for pages other than the given count; gives the new count. */
    static int repaginated(ReadingActivity reader, int before) {
        // With before = 40, a label "3/40" keeps the loop waiting and "3/52" ends it; the count is
        // then read again once pager and state agree.
        waitFor("new pages", () -> page(reader) != null && !page(reader).getPageNumberView().getText().toString().endsWith("/" + before));
        return pageCount(reader);
    }

    /** The destination a navigation host shows. */
    static int destination(ReadingActivity reader, int hostId) {
        // Tests compare this id with R.id destinations to see which screen the host shows.
        return Navigation.findNavController(reader, hostId).getCurrentDestination().getId();
    }

    /** The view of the screen a navigation host shows. */
    static View shown(ReadingActivity reader, int hostId) {
        // The host's child fragment manager holds the navigated screens, and its primary
        // navigation fragment is the one on top.
        return reader.getSupportFragmentManager().findFragmentById(hostId).getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    /** The view of the side bar's tab of that type (contents or bookmarks). */
    static View tab(ReadingActivity reader, Class<?> type) {
        // Walks the side bar fragment's children and returns the view of the first one of that
        // type.
        for (androidx.fragment.app.Fragment f : reader.getSupportFragmentManager().findFragmentById(R.id.sideBarFragment)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Failing here names the missing tab type instead of letting a null view fail later.
        throw new AssertionError("no tab " + type);
    }

    /** The menu's contents button opens the drawer; its opening slides in with time. */
    static androidx.drawerlayout.widget.DrawerLayout openDrawer(ReadingActivity reader) {
        // btnToc is a menu button, so the menu is opened first.
        openMenu(reader);
        click(reader, R.id.btnToc);
        androidx.drawerlayout.widget.DrawerLayout drawer = reader.findViewById(R.id.drawerLayout);
        // The drawer is returned only after it has finished sliding open.
        slide(reader, true);
        return drawer;
    }

    /**
     * Waits for the drawer to be open or closed. It slides as the screen is drawn, and Robolectric
     * draws nothing by itself, so the screen is drawn while the clock runs.
     */
    static void slide(ReadingActivity reader, boolean open) {
        androidx.drawerlayout.widget.DrawerLayout drawer = reader.findViewById(R.id.drawerLayout);
        View root = reader.getWindow().getDecorView();
        waitFor(open ? "drawer open" : "drawer closed", () -> {
            // Each round draws the whole window into a throwaway bitmap the size of the decor
            // view, which lets the drawer's slide advance along with the clock.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            // The result is compared with open, so the same loop waits for either direction.
            return drawer.isDrawerOpen(androidx.core.view.GravityCompat.START) == open;
        });
    }

    /** A tap on the page at fractions of its size opens the menu in the middle. */
    static void openMenu(ReadingActivity reader) {
        // A 50 ms hold is below touch's 100 ms threshold, so no clock time passes between down and
        // up and the touch acts as a tap.
        touch(page(reader).getReadingView(), 0.5f, 0.5f, 50);
        // Both the menu destination and the bottom bar's presence are required, so callers can
        // find menu buttons such as btnToc or btnFont right away.
        waitFor("menu", () -> destination(reader, R.id.settingFragment) == R.id.readSettingFragment
                && reader.findViewById(R.id.bottomSettingsLayout) != null);
    }

    /** Down, then up after the given time, at fractions of the view's size. */
    static void touch(View view, float fx, float fy, long holdMillis) {
        // Robolectric draws nothing by itself; the page sets up its gestures when drawn.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Fractions scale with the view, e.g. a 1080-pixel-wide view with fx 0.3 is touched at x
        // 324.
        float x = view.getWidth() * fx;
        float y = view.getHeight() * fy;
        // SystemClock is Robolectric's clock, so the idleFor below moves it and the up event's
        // time stays in step.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only holds over 100 ms advance the looper between down and up; a 1500 ms hold goes past
        // the platform's long-press timeout, so the view sees a long press.
        if (holdMillis > 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        }
        // The up event is stamped down + hold, so the gesture's length is right even when the
        // clock was not advanced.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click, selection or menu work that the view posted run.
        idle();
    }

    /** A drag of a seek bar's thumb to a fraction of its width, as a finger does it. */
    static void drag(View bar, float fx) {
        // Touching at mid-height keeps every event on the bar's track.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag starts at the bar's centre and moves to fx, e.g. fx 0 ends at the left edge,
        // which is the slider's lowest value.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * fx, y, 0));
        // Three events 50 ms apart; lifting at the target position leaves the bar's progress
        // there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * fx, y, 0));
        idle();
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's listener directly, without any touch events; idle() then
        // runs what it posted.
        activity.findViewById(id).performClick();
        idle();
    }

    /** The row of a list showing the text (laid out on screen). */
    static View row(RecyclerView list, String text) {
        // Waits only for some row to be laid out, not for this text, so rows that are not laid out
        // are never searched.
        waitFor("row " + text, () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching is by substring of all of a row's text, and the first laid-out row that
            // contains it wins.
            if (text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Returns null when no laid-out row contains the text.
        return null;
    }

    static String text(View view) {
        // Any TextView, edit fields and buttons included, gives its own text; its visibility is
        // not checked here.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // Groups that are not visible add nothing, which is how a collapsed part's chapters drop
        // out of the text.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each child is followed by a space, so nested groups leave runs of spaces that
                // callers collapse.
                text.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    /** How many pixels of a view are drawn in about that colour (pages are drawn in RGB 565). */
    static int pixels(View view, int color) {
        // The view is drawn afresh into an ARGB_8888 bitmap on each call, so the count reflects
        // its current state.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                boolean near = true;
                // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored; a
                // tolerance of 8 per channel absorbs RGB 565 rounding, e.g. 0x3366CC against a
                // pixel 0x3165C8 differs by 2, 1 and 4, so it counts.
                for (int shift = 0; shift < 24; shift += 8) {
                    near &= Math.abs((color >> shift & 0xff) - (p >> shift & 0xff)) <= 8;
                }
                n += near ? 1 : 0;
            }
        }
        // Zero means that no pixel of about that colour is drawn.
        return n;
    }

    /** A saved file's text; empty while it is not there. */
    static String read(File file) {
        try {
            // Any failure to read, including a null file from saved(), is caught below.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // An empty result lets waitFor loops keep polling until the file appears with its
            // content.
            return "";
        }
    }

    /** The saved file of that name in the app's book folders, or null. */
    static File saved(File dir, String name) {
        // listFiles gives null for a path that is not a readable directory; that case is treated
        // as having no entries.
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            // The search is depth-first, and a matching name is returned even when it is a
            // directory, which is how the "pages" cache folder is found.
            File found = file.getName().equals(name) ? file : file.isDirectory() ? saved(file, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void idle() {
        // Runs 300 ms of looper time: posted tasks, and delayed ones that fall due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper (and its clock) while background work finishes, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The 60 s limit is measured in wall time, not in looper time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock by 50 ms, so animations and delayed posts progress
            // even while little wall time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short real sleep gives background threads time to finish and post their
                // results to the main thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling continues until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // The failure message names the condition that was being waited for.
        fail("timed out waiting for " + what);
    }
}
