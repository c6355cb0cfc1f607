/*
 * Drives the PDF reader through Robolectric the way a user would. Each test writes PDFs into a
 * temporary folder and opens them either with open (from the main activity through ReaderLauncher)
 * or with share (a VIEW intent to FileReceiveActivity, served by the nested Files provider); it
 * then drags, taps or clicks buttons. Started activities are only recorded, so nextStarted takes
 * the recorded intent and the reader is built from it. Results are read back from rendered pixels,
 * the reader's ReadStateViewModel, and the dialogs and toasts Robolectric records. waitFor keeps
 * advancing the paused main looper until a condition holds.
 */
package com.miretix.app.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.book.format.BookFormat;
import app.reader.source.ReaderLauncher;

import com.github.barteksc.pdfviewer.PDFView;
import com.miretix.app.base.AppViewModelFactory;
import com.miretix.app.litreader.FileReceiveActivity;
import com.miretix.app.litreader.StartApp;
import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.read.model.Annotation;
import com.miretix.app.reader.read.viewmodel.ReadStateViewModel;
import com.miretix.reader.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The PDF reader's jobs, opened the way the app opens them (from the shelf through ReaderLauncher,
 * or shared by another app) on PDFs made here: page i is filled with PdfFiles.COLORS[i], so the
 * colour in the middle of the view says which page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so files written in one test never
     * show up in another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Application app;
    /**
     * Created by the first open within a test and reused, so every open in that test launches from
     * the same main activity.
     */
    private Activity shelf;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void opensAtFirstPageFollowsSwipesAndReopensAtLastPage() throws Exception {
        File pdf = PdfFiles.write(dir.newFile("three.pdf"), 3, false, null);
        // Three pages, so a forward turn from the first page has somewhere to go and the page
        // colours stay distinct.
        PdfReadActivity activity = open(pdf).get();
        PDFView view = firstPageShown(activity);

        // A finger moving up by 360 px; the reader is expected to move forward to page index 1.
        drag(activity, 400, 40);
        // The reader's shared state, not only the drawing, must report page index 1.
        waitFor("second page", () -> stateOf(activity).getCurrentPage().getPageIndex() == 1);
        assertEquals(PdfFiles.COLORS[1], shownColor(view));
        // Finishing and idling lets the reader's close path run before the same file is opened
        // again, so the reopen shows whether the place was kept.
        activity.finish();
        idle();

        PdfReadActivity again = open(pdf).get();
        PDFView view2 = again.findViewById(R.id.pdfView);
        waitFor("reopened at the second page", () -> shownColor(view2) == PdfFiles.COLORS[1]);
        // Reopening the same path must land on page index 1 rather than on the first page.
        assertEquals(1, view2.getCurrentPage());
    }

    @Test
    public void sharedPdfsOpenThroughTheirContentUrisEachWithItsOwnState() throws Exception {
        Robolectric.setupContentProvider(Files.class, "test.pdfs");
        // The provider reads files from this static folder, so it has to be set before any share.
        Files.dir = dir.getRoot();
        PdfFiles.write(dir.newFile("a.pdf"), 2, false, null);
        PdfFiles.write(dir.newFile("b.pdf"), 2, false, null);
        PdfReadActivity a = share("content://test.pdfs/a.pdf").get();
        PDFView view = firstPageShown(a);
        drag(a, 400, 40);
        waitFor("second page", () -> stateOf(a).getCurrentPage().getPageIndex() == 1);
        // Finished and idled before the second share, so b opens after a's place has been handled.
        a.finish();
        idle();

        // another shared PDF does not take over the first one's place
        PdfReadActivity b = share("content://test.pdfs/b.pdf").get();
        PDFView view2 = b.findViewById(R.id.pdfView);
        // b must start at page index 0 even though a was left at index 1, which shows that reading
        // state is kept per URI.
        waitFor("b at its first page", () -> shownColor(view2) == PdfFiles.COLORS[0]);
        assertEquals(0, view2.getCurrentPage());
    }

    @Test
    public void passwordIsAskedAgainWhenEmptyOrWrongAndNotAfterRotation() throws Exception {
        File pdf = PdfFiles.write(dir.newFile("locked.pdf"), 2, false, "secret");
        ActivityController<PdfReadActivity> controller = open(pdf);
        waitFor("password dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();

        // An empty entry is refused with a toast, and the same dialog stays up instead of a fresh
        // prompt appearing.
        enterPassword(first, "");
        assertEquals(app.getString(R.string.pdf_password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(first.isShowing());

        enterPassword(first, "wrong");
        // A wrong password leads to a new dialog instance that is showing; comparing identity with
        // first tells it apart from the old dialog.
        waitFor("asked again", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // The toast text is compared as a literal, not as a string resource.
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());

        enterPassword((AlertDialog) ShadowDialog.getLatestDialog(), "secret");
        PDFView view = controller.get().findViewById(R.id.pdfView);
        waitFor("opened", () -> shownColor(view) == PdfFiles.COLORS[0]);

        // Remembering the last dialog lets the check after recreation prove that no new prompt
        // appeared and that this one is not shown again.
        Dialog last = ShadowDialog.getLatestDialog();
        controller.recreate();
        PDFView after = controller.get().findViewById(R.id.pdfView);
        waitFor("shown after recreation", () -> shownColor(after) == PdfFiles.COLORS[0]);
        // Identity and visibility together: the latest dialog is still the one answered before,
        // and it stays closed.
        assertTrue(ShadowDialog.getLatestDialog() == last && !last.isShowing());
    }

    @Test
    public void menuJumpsTintsSwitchesModeAndOrientation() throws Exception {
        File pdf = PdfFiles.write(dir.newFile("menu.pdf"), 3, false, null);
        ActivityController<PdfReadActivity> controller = open(pdf);
        PdfReadActivity activity = controller.get();
        PDFView view = firstPageShown(activity);

        openMenu(activity);
        SeekBar slider = activity.findViewById(R.id.pageSeekBar);
        slider.setProgress(2);
        // setProgress does not fire onStopTrackingTouch, so the test calls the listener itself, as
        // a finished drag would; progress 2 stands for page index 2, the third page.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        waitFor("slider jump", () -> view.getCurrentPage() == 2 && shownColor(view) == PdfFiles.COLORS[2]);

        click(activity, R.id.btnDark);
        // The inverted page is recognised by its red channel rising above 200 rather than by an
        // exact colour.
        waitFor("dark theme inverts the page", () -> Color.red(shownColor(view)) > 200);
        click(activity, R.id.btnWhite);
        waitFor("white theme draws it as it is", () -> shownColor(view) == PdfFiles.COLORS[2]);

        // single page: a page fits the screen, so a page's top edge leaves a strip of background
        click(activity, R.id.btnSingle);
        // From page index 2 the left button moves to index 1. The pixel at y = 2, near the top
        // edge, must then differ from the page colour.
        click(activity, R.id.btnLeft);
        waitFor("single page", () -> view.getCurrentPage() == 1 && pixel(view, view.getWidth() / 2, 2) != PdfFiles.COLORS[1]);

        click(activity, R.id.btnLandscape);
        idle();
        // The button only asks for landscape; the assertion checks the request, not a turned
        // screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // the system turns the screen as asked
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        PdfReadActivity landscape = controller.get();
        PDFView turned = landscape.findViewById(R.id.pdfView);
        // The turned activity must show the same page index 1, both in its state and in its
        // pixels.
        waitFor("same page after turning", () -> turned.getCurrentPage() == 1 && shownColor(turned) == PdfFiles.COLORS[1]);
        // the menu stays open through the turn; the thumbnail grid takes six columns in landscape
        click(landscape, R.id.btnThumb);
        waitFor("grid", () -> landscape.findDestinationId(R.id.readTopFragment) == R.id.pdfThumbFragment);
        RecyclerView grid = landscape.findViewById(R.id.readTopFragment).findViewById(R.id.recycleView);
        // Six columns in landscape, against the three that the thumbnail test checks in portrait.
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void thumbnailTapJumpsToThatPageAndClosesTheGrid() throws Exception {
        File pdf = PdfFiles.write(dir.newFile("thumbs.pdf"), 3, false, null);
        PdfReadActivity activity = open(pdf).get();
        PDFView view = firstPageShown(activity);

        openMenu(activity);
        click(activity, R.id.btnThumb);
        waitFor("grid", () -> activity.findDestinationId(R.id.readTopFragment) == R.id.pdfThumbFragment);
        RecyclerView grid = activity.findViewById(R.id.readTopFragment).findViewById(R.id.recycleView);
        // Three columns in portrait.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Each of the three cells must hold a finished bitmap whose centre has its page's colour;
        // cell i is page i.
        waitFor("a picture per page", () -> {
            if (grid.getChildCount() != 3) {
                return false;
            }
            for (int i = 0; i < 3; i++) {
                ImageView image = grid.getChildAt(i).findViewById(R.id.thumbImage);
                if (!(image.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap thumb = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // setImageBitmap(null) leaves a drawable without a bitmap while the page renders
                if (thumb == null || thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2) != PdfFiles.COLORS[i]) {
                    return false;
                }
            }
            return true;
        });

        // Tapping the third cell must close the grid, with the top destination going back to
        // placeholder, and move the reader to page index 2.
        grid.getChildAt(2).performClick();
        waitFor("grid closed", () -> activity.findDestinationId(R.id.readTopFragment) == R.id.placeholder);
        waitFor("third page", () -> view.getCurrentPage() == 2 && shownColor(view) == PdfFiles.COLORS[2]);
    }

    @Test
    public void drawerListsTheOutlineAndBookmarksAndJumps() throws Exception {
        // Written with an outline, giving the entries Chapter 1 to Chapter 3.
        File pdf = PdfFiles.write(dir.newFile("outline.pdf"), 3, true, null);
        PdfReadActivity activity = open(pdf).get();
        PDFView view = firstPageShown(activity);
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayout);
        View drawer = activity.findViewById(R.id.sideBarFragment);

        openMenu(activity);
        click(activity, R.id.btnToc);
        // frame comes first in each condition, so the window is drawn on every poll and the
        // drawer's slide advances before the drawer state is read.
        waitFor("contents in the open drawer", () -> frame(activity) && drawerLayout.isDrawerOpen(GravityCompat.START)
                && findText(drawer, "Chapter 3") != null);
        clickItem(findText(drawer, "Chapter 3"));
        // Choosing Chapter 3 must close the drawer and show page index 2.
        waitFor("chapter 3, drawer closed", () -> frame(activity) && !drawerLayout.isDrawerOpen(GravityCompat.START)
                && view.getCurrentPage() == 2 && shownColor(view) == PdfFiles.COLORS[2]);

        openMenu(activity);
        click(activity, R.id.btnMark);
        // Marking page index 2 must add exactly one annotation to the shared state.
        waitFor("marked", () -> marks(activity).size() == 1);
        click(activity, R.id.btnLeft);
        // Leaving the marked page, so that a later jump back to it can be seen.
        waitFor("page 2", () -> view.getCurrentPage() == 1);
        click(activity, R.id.btnToc);
        waitFor("drawer open", () -> frame(activity) && drawerLayout.isDrawerOpen(GravityCompat.START));
        View tabs = drawer.findViewById(R.id.tabTitles);
        // A tap at three quarters of the tab strip's width lands on the second tab, and the pager
        // then shows item 1, the bookmarks.
        tap(tabs, tabs.getWidth() * 3 / 4f, tabs.getHeight() / 2f);
        ViewPager pager = drawer.findViewById(R.id.barPager);
        // The bookmark on page index 2 is listed under the one-based label Page 3.
        waitFor("bookmark listed", () -> frame(activity) && pager.getCurrentItem() == 1 && findText(drawer, "Page 3") != null);
        clickItem(findText(drawer, "Page 3"));
        waitFor("back at the mark, drawer closed", () -> frame(activity) && !drawerLayout.isDrawerOpen(GravityCompat.START)
                && view.getCurrentPage() == 2 && shownColor(view) == PdfFiles.COLORS[2]);
    }

    @Test
    public void damagedPdfEndsInTheOpenErrorDialog() throws Exception {
        File damaged = dir.newFile("damaged.pdf");
        // Fully qualified, since the nested Files provider hides java.nio.file.Files inside this
        // class.
        java.nio.file.Files.write(damaged.toPath(), "not a pdf".getBytes());
        PdfReadActivity activity = open(damaged).get();
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The dialog's message must be the open-failure string resource.
        assertEquals(app.getString(R.string.error_open_file_fail), message.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the error must finish the reader.
        assertTrue(activity.isFinishing());
    }

    // ---- helpers

    /** As the shelf does: from the shelf activity, ReaderLauncher starts the reader for the file. */
    private ActivityController<PdfReadActivity> open(File pdf) {
        // The shelf is started once per test, and later opens reuse it.
        if (shelf == null) {
            shelf = StartApp.start(new Intent(app, MainActivity.class));
        }
        // Robolectric records the activity this starts instead of launching it, so the reader is
        // built from that recorded intent next.
        ReaderLauncher.instance.openPath(shelf, pdf.getPath(), BookFormat.Pdf, 0);
        // setup runs create, start and resume and makes the window visible, so the views get a
        // size and can be drawn.
        return Robolectric.buildActivity(PdfReadActivity.class, nextStarted()).setup();
    }

    /** As another app shows a PDF: a VIEW intent with its content uri, received by FileReceiveActivity. */
    private ActivityController<PdfReadActivity> share(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), "application/pdf");
        // FileReceiveActivity handles the VIEW intent and starts the reader, whose intent is then
        // taken from the record.
        Robolectric.buildActivity(FileReceiveActivity.class, view).setup();
        return Robolectric.buildActivity(PdfReadActivity.class, nextStarted()).setup();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call yields
        // the next start; the assertion fails early when nothing was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 20 ms of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Advances the looper before every check, including the first, then gives up after a minute of
     * real time; the 10 ms sleep gives rendering threads time to progress.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the first page with the reading place set (a turn before that is taken back). */
    private static PDFView firstPageShown(PdfReadActivity activity) throws InterruptedException {
        PDFView view = activity.findViewById(R.id.pdfView);
        // Both parts are needed: the colour proves drawing, and a non-null current page proves the
        // reading place is set.
        waitFor("first page shown", () -> shownColor(view) == PdfFiles.COLORS[0] && stateOf(activity).getCurrentPage() != null);
        return view;
    }

    private static ReadStateViewModel stateOf(PdfReadActivity activity) {
        // ViewModelProvider returns the model already stored under this key in the activity's
        // store. The key therefore has to match the reader's for the test to see its live state,
        // since a different key would yield a fresh, empty model.
        return new ViewModelProvider(activity, AppViewModelFactory.INSTANCE).get("TAG_BOOK_STATE_MODEL", ReadStateViewModel.class);
    }

    private static List<Annotation> marks(PdfReadActivity activity) {
        List<Annotation> marks = stateOf(activity).getMarkDataList().getValue();
        // The LiveData holds null until a first list is posted, and the empty list lets size
        // checks run in the meantime.
        return marks != null ? marks : java.util.Collections.emptyList();
    }

    private static int pixel(View view, int x, int y) {
        // Draws the whole view in software into a new bitmap of its size and reads one pixel;
        // createBitmap fails for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int shownColor(PDFView view) {
        // Before layout the width is 0, so 0 is returned without drawing. No COLORS entry equals
        // 0, so colour waits simply keep polling.
        return view.getWidth() == 0 ? 0 : pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    /** A finger drag down the middle of the screen, from y to y. */
    private static void drag(PdfReadActivity activity, float fromY, float toY) {
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        // All events share the down time t and carry their own event times: 10 ms apart for the
        // moves and 120 ms for the release.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves along a straight line. From 400 to 40, move i is at 400 - 36i, so the
            // fifth move is at 220.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    /** A tap in the middle of the page opens the menu (after the double-tap time, as a user's next tap). */
    private static void openMenu(PdfReadActivity activity) throws InterruptedException {
        // Advancing past the double-tap timeout keeps this tap from pairing with an earlier one
        // into a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        View root = activity.getWindow().getDecorView();
        tap(root, root.getWidth() / 2f, root.getHeight() / 2f);
        waitFor("menu", () -> activity.findDestinationId(R.id.settingFragment) == R.id.readSettingFragment);
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point 50 ms apart, delivered to the given view and through it to
        // the child under the point.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws the window as each screen frame does, so animations (the drawer's slide) move on; the
     * drawer takes its last step (its scrim gone) in the frame after it reports itself closed.
     */
    private static boolean frame(PdfReadActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Always true, so it can lead a condition joined with && and still draw on every poll.
        return true;
    }

    private static void click(PdfReadActivity activity, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static void enterPassword(AlertDialog dialog, String password) {
        EditText edit = dialog.findViewById(R.id.pwdEdit);
        edit.setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's reaction to the button has run before the caller checks toasts or
        // dialogs.
        idle();
    }

    /**
     * Depth-first search from the given view, returning the first TextView whose text equals the
     * string, or null when none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a list row: the text itself when it listens, else the row holding it. */
    private static void clickItem(View view) {
        View target = view;
        // Climbs from the text towards its row, stopping at the first view with a click listener
        // or at the direct child of a RecyclerView, which is the row itself.
        while (!target.hasOnClickListeners() && !(target.getParent() instanceof RecyclerView)) {
            target = (View) target.getParent();
        }
        assertTrue(target.performClick());
        idle();
    }

    /** Serves the shared PDF to the reader as another app would, through a content URI. */
    public static class Files extends ContentProvider {
        /**
         * Set by the test before sharing; openFile resolves each URI's last path segment inside
         * this folder.
         */
        static File dir;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only openFile and getType serve the reader here; the remaining operations return
            // empty results.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }
}
