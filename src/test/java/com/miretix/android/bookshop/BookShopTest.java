/*
 * Robolectric tests that drive the app from its main screen into the book shop, run against a
 * local ShopServer that answers with files each test writes into a temporary "served" folder.
 * setUp starts the server on a free port and puts its base URL in the shop.base.url system
 * property. tearDown waits for the first-launch move of bundled assets, clears its flag, stops the
 * server and clears the property. Tests reach screens through openShop and openDetail, then poll
 * with waitFor, which runs the paused main looper in 50 ms steps while background threads do real
 * network and file work. In-memory EPUB and WebP builders let each case control exactly what the
 * server returns.
 */
package com.miretix.android.bookshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.detail.DetailTextModel;
import com.miretix.android.bookshop.detail.DownloadFileViewModel;
import com.miretix.android.ui.widget.Topbar;
import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.ebook.adapter.ReadingPageHolder;
import com.miretix.reader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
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

import app.reader.store.AppSettings;
import app.util.FileUtils;
import app.util.Outcome;
import app.util.TaskState;
import shopserver.ShopServer;

/**
 * The shop's jobs from the app's start (the shelf's drawer, Book shop), against the server
 * stand-in on 127.0.0.1 serving files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShopTest {
    /**
     * Each test gets a fresh root: the served folder and the files the view-model test downloads
     * live under it and are removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created in setUp and stopped in tearDown; getRequestedPaths on it lets tests prove a file
     * came over HTTP rather than from the device.
     */
    private ShopServer server;
    /**
     * Root of everything the server can answer with; write() maps a URL path such as
     * store/detail/txt/x.txt to a file under it.
     */
    private File served;
    private Application app;
    /**
     * Set by openShop and kept so a test can return to the shelf after working in the shop, as the
     * Recents check does.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        served = folder.newFolder("served");
        // Port 0 lets the OS pick a free port, so getBaseUrl is read afterwards rather than
        // assumed.
        server = new ShopServer(served).start(0);
        // Set before any activity is built, so every shop request in the test goes to this server.
        System.setProperty("shop.base.url", server.getBaseUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Each test is a fresh install with a new files folder, but the settings object outlives
        // the test in this JVM: once this start's move is done, give the next start its first launch.
        waitForBundledAssets();
        AppSettings.INSTANCE.setHasBookStoreMoveAssets(false);
        // Null when setUp threw before the server was assigned; skipping stop avoids hiding that
        // first failure behind a NullPointerException.
        if (server != null) {
            server.stop();
        }
        System.clearProperty("shop.base.url");
        // Glide keeps a process-wide instance; tearing it down stops the next test's Application
        // from reusing this one's cache and threads.
        Glide.tearDown();
    }

    @Test
    public void browseListsTheCatalogueHighestOrderFirst() throws Exception {
        // A book placed in StoreBooks_download before the shop opens, so the catalogue is built
        // with one book already on the device.
        downloaded("planet_alices_adventures_in_wonderland");
        // The delete below needs the moved small cover to exist; deleting before the move finishes
        // would fail, or the move could write the file back.
        waitForBundledAssets();
        assertTrue(new File(app.getFilesDir(), "store_assets/smallimg/planet_jane_eyre.webp").delete());
        FragmentActivity shop = openShop();
        RecyclerView list = shopList(shop);
        // Waiting on the count, not just on an adapter, because the adapter can exist before the
        // 80-book catalogue has loaded into it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 80);

        View first = row(list, 0);
        assertEquals("Pride and Prejudice", text(first, R.id.titleText));
        assertEquals("Jane Austen", text(first, R.id.authorText));
        assertEquals("1813", text(first, R.id.yearText));
        assertEquals("EPUB", text(first, R.id.typeText));
        // The expected size goes through the app's own formatter, so the check holds whatever
        // units and rounding it uses for 200000 bytes.
        assertEquals(FileUtils.INSTANCE.formatFileSize(200000L), text(first, R.id.sizeText));
        assertEquals(View.GONE, first.findViewById(R.id.imageDownload).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageDownload).getVisibility());
        // no year for Homer: the year line is hidden
        assertEquals(View.GONE, row(list, 20).findViewById(R.id.yearText).getVisibility());
        // no cover on the device: the row's small cover comes from the server
        write("store/smallimg/webp/planet_jane_eyre.webp", webp(Color.BLUE));
        // row() scrolls to position 5 on every poll, so a rebind can still pick up the cover
        // written after the list first showed.
        waitFor(() -> coverColor(row(list, 5)) == Color.BLUE);
        // The path proves the blue cover was fetched from the server rather than read from the
        // store_assets copy that was deleted.
        assertTrue(server.getRequestedPaths().contains("/store/smallimg/webp/planet_jane_eyre.webp"));
    }

    @Test
    public void detailShowsTheBookAndItsDescriptionBundledElseFetched() throws Exception {
        // The bundled description must be moved before the first detail opens; otherwise the
        // screen would fetch the server's text instead.
        waitForBundledAssets();
        write("store/detail/txt/planet_dracula.txt", "Fetched first line\nFetched second line");
        write("store/image/webp/planet_dracula.webp", webp(Color.RED));
        File bundled = new File(app.getFilesDir(), "store_assets/detail/txt/planet_dracula.txt");
        FragmentActivity shop = openShop();
        // Position 60 is Dracula in the highest-order-first catalogue, as the title check further
        // down confirms.
        Activity first = openDetail(shop, 60);
        waitFor(() -> rows(first).size() > 0);
        // This bundled sentence differs from the served file's text, so seeing it proves the
        // bundled copy is preferred over the server when present.
        assertEquals("A Transylvanian count comes to England, and a small band sets out to stop him.",
                rows(first).get(0));
        // only the small cover is bundled for this book: the big one comes from the server
        waitFor(() -> coverColor(first.getWindow().getDecorView()) == Color.RED);
        // Removing the bundled copy forces the next detail screen to fetch; the assertTrue also
        // confirms the first-launch move created it.
        assertTrue(bundled.delete());

        Activity detail = openDetail(shop, 60);
        assertEquals("Dracula", text(detail, R.id.titleText));
        assertEquals("Bram Stoker", text(detail, R.id.authorText));
        assertEquals("1897", text(detail, R.id.yearText));
        // Only the suffix is checked, so the button's label text before the size can change
        // without breaking the test.
        assertTrue(text(detail, R.id.btnDownload).endsWith("(" + FileUtils.INSTANCE.formatFileSize(200000L) + ")"));
        // The fetched text has two lines and the screen makes one row per line, so two rows means
        // the server's text has arrived.
        waitFor(() -> rows(detail).size() == 2);
        assertEquals("Fetched second line", rows(detail).get(1));
        // The progress bar hides once loading ends; seeing GONE confirms the fetch did not leave
        // it spinning.
        assertEquals(View.GONE, detail.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void downloadSavesTheBookAndReadOpensItInTheReaderAndRecents() throws Exception {
        // Padding 0 keeps the file small, so the download ends quickly without the slow-chunk
        // setup the cancel test needs.
        byte[] epub = epub("Dracula", 0);
        write("store/ebook/epub/planet_dracula.epub", epub);
        Activity detail = openDetail(openShop(), 60);
        detail.findViewById(R.id.btnDownload).performClick();

        // The download dialog opened by the click is the most recent one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View done = dialog.findViewById(R.id.btnDone);
        // Done only becomes visible when the download has ended, so this wait is the test's
        // end-of-download signal.
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.store_download_success), text(dialog.findViewById(R.id.textMsg)));
        done.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnRead).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnDownload).getVisibility());
        File saved = new File(app.getFilesDir(), "StoreBooks_download/planet_dracula.epub");
        // A byte-for-byte match shows the saved file is the served EPUB, not a truncated or
        // re-encoded copy.
        assertArrayEquals(epub, Files.readAllBytes(saved.toPath()));

        detail.findViewById(R.id.btnRead).performClick();
        // Robolectric records started activities without launching them, so the reader is built
        // here from the recorded intent with its extras intact.
        Intent read = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReadingActivity.class.getName(), read.getComponent().getClassName());
        ActivityController<ReadingActivity> reader = Robolectric.buildActivity(ReadingActivity.class, read).setup();
        // A page holder whose page-number view has text means the EPUB was parsed and paginated,
        // not merely that the activity exists.
        waitFor(() -> page(reader.get()) != null && page(reader.get()).getPageNumberView().length() > 0);
        assertEquals("Dracula", ((Topbar) reader.get().findViewById(R.id.topbar)).getTitleText());
        // Runs the reader through pause, stop and destroy, as leaving the screen would, before the
        // shelf is checked.
        reader.pause().stop().destroy();

        // back on the shelf, the book is first in Recents
        main.findViewById(R.id.btnMenu).performClick();
        // Recents is reached through the same drawer that openShop used to reach the Book shop.
        main.findViewById(R.id.btnRecent).performClick();
        idle();
        // shows() looks only at text views that are on screen, so a title in a hidden list does
        // not count.
        waitFor(() -> shows(main.getWindow().getDecorView(), "Dracula"));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        // 400_000 stored zero bytes make the file about 400 kB; with a 40 ms pause per chunk the
        // download stays running long enough to cancel.
        write("store/ebook/epub/planet_dracula.epub", epub("Dracula", 400_000));
        server.setChunkDelayMillis(40);
        Activity detail = openDetail(openShop(), 60);
        detail.findViewById(R.id.btnDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ProgressBar bar = dialog.findViewById(R.id.progressBar);
        // Waiting for some progress ensures Cancel hits a running transfer rather than one that
        // has not yet started.
        waitFor(() -> bar.getProgress() > 0);
        // Back leaves the running download's dialog up: it ends through Cancel or Done
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // The partial download is written as a .part file in the cache folder; none left means the
        // cancelled transfer removed its temporary file.
        waitFor(() -> app.getCacheDir().list((d, name) -> name.endsWith(".part")).length == 0);
        assertFalse(new File(app.getFilesDir(), "StoreBooks_download/planet_dracula.epub").exists());
        // The Download button comes back, so the user can start the download again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnDownload).getVisibility());
    }

    /** The download's state runs before it ends; cancelled before the worker starts, it ends Pending. */
    @Test
    public void downloadStateRunsThenEndsAndAnEarlyCancelEndsPending() throws Exception {
        write("store/ebook/epub/planet_dracula.epub", epub("Dracula", 0));
        String url = server.getBaseUrl() + "/store/ebook/epub/planet_dracula.epub";
        // The view model is built directly with its URL and target file, so its states are checked
        // without any screen.
        DownloadFileViewModel download = new DownloadFileViewModel(url, new File(folder.getRoot(), "a.epub"));
        download.startDownload();
        // Read straight after startDownload, before the worker can finish, so a Done state here
        // would mean the state skipped its running phase.
        assertFalse(download.getState().getValue() instanceof Outcome.OutcomeDone);
        waitFor(() -> download.getState().getValue() instanceof Outcome.OutcomeSuccess);

        DownloadFileViewModel cancelled = new DownloadFileViewModel(url, new File(folder.getRoot(), "b.epub"));
        cancelled.cancel();
        cancelled.startDownload();
        // With cancel set first, the worker gives up before writing anything and the state settles
        // at Pending, not Success or failure.
        waitFor(() -> cancelled.getState().getValue() == Outcome.OutcomePending.INSTANCE);
        assertFalse(new File(folder.getRoot(), "b.epub").exists());
    }

    /** A description request replaced while it loads reports nothing over the new one. */
    @Test
    public void aReplacedDescriptionRequestReportsNothing() throws Exception {
        // 200 000 'o' characters, sent with 100 ms between chunks, keep the old request running
        // when it is replaced.
        write("store/detail/txt/old_book.txt", new String(new char[200_000]).replace('\0', 'o'));
        write("store/detail/txt/new_book.txt", "New text");
        server.setChunkDelayMillis(100);
        DetailTextModel model = new DetailTextModel();
        List<TaskState> states = new ArrayList<>();
        // observeForever needs no lifecycle owner and records every state in order, including ones
        // a later value would overwrite.
        model.getState().observeForever(states::add);
        model.loadBookInfo(shopBook("old_book"));
        // Replacing only after the server has seen the old path guarantees the replacement hits a
        // request that is actually in flight.
        waitFor(() -> server.getRequestedPaths().contains("/store/detail/txt/old_book.txt"));
        model.loadBookInfo(shopBook("new_book"));
        waitFor(() -> "New text".equals(model.getText().getValue()));
        // the old request notices its cancel within a chunk or two
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // One Running for each request and a single Success for the new one; any extra entry would
        // be a report from the replaced request.
        assertEquals(Arrays.asList(TaskState.Running, TaskState.Running, TaskState.Success), states);
    }

    @Test
    public void serverErrorShowsTheFailureToast() throws Exception {
        // Nothing is written under served, so the request for Dracula's EPUB finds no file on the
        // server.
        Activity detail = openDetail(openShop(), 60);
        detail.findViewById(R.id.btnDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog closes itself on failure; no button is clicked here.
        waitFor(() -> !dialog.isShowing());
        assertEquals(app.getString(R.string.store_download_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getFilesDir(), "StoreBooks_download/planet_dracula.epub").exists());
    }

    @Test
    public void searchFiltersByAllTitleOrAuthor() throws Exception {
        FragmentActivity shop = openShop();
        // The catalogue must be loaded before searching, or a search could run against an empty
        // list.
        waitFor(() -> shopList(shop).getAdapter().getItemCount() == 80);
        shop.findViewById(R.id.btnSearch).performClick();
        idle();
        View search = topScreen(shop);
        EditText field = search.findViewById(R.id.searchText);
        // The lead layout shows while the field is empty, before any query is typed.
        assertEquals(View.VISIBLE, search.findViewById(R.id.leadLayout).getVisibility());

        field.setText("austen");
        RecyclerView results = search.findViewById(R.id.recycleView);
        // In the default all-fields mode, lower-case "austen" matches five Jane Austen books, so
        // matching ignores case.
        waitFor(() -> results.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, search.findViewById(R.id.leadLayout).getVisibility());

        search.findViewById(R.id.btnTitle).performClick();
        field.setText("emma");
        // In title mode "emma" matches only the book titled Emma.
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals("Emma", text(row(results, 0), R.id.titleText));

        search.findViewById(R.id.btnAuthor).performClick();
        field.setText("emma");
        // In author mode no author matches "emma", so the empty-result layout shows instead of
        // rows.
        waitFor(() -> search.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);

        field.setText("");
        // Clearing the field brings the lead layout back straight away, with no wait.
        assertEquals(View.VISIBLE, search.findViewById(R.id.leadLayout).getVisibility());
    }

    @Test
    public void downloadsListsDownloadedBooksOpensAndDeletesThem() throws Exception {
        // The book is put in the download folder before the shop opens, so the downloads screen
        // lists it from the start.
        File emma = downloaded("planet_emma");
        List<String> deleted = new ArrayList<>();
        // Records the EXTRA_FILE of each ACTION_FILE_DELETED local broadcast, so the test can
        // check what the delete announced.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deleted.add(intent.getStringExtra("EXTRA_FILE"));
            }
        }, new IntentFilter("ACTION_FILE_DELETED"));
        FragmentActivity shop = openShop();
        // downloads are named by the catalogue, which the shop shows first
        waitFor(() -> shopList(shop).getAdapter().getItemCount() == 80);
        shop.findViewById(R.id.btnDownloads).performClick();
        idle();
        View downloads = topScreen(shop);
        RecyclerView list = downloads.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("Emma", text(row, R.id.titleText));

        row.performClick();
        // A tap on a download row opens the detail screen, as a catalogue row does.
        assertEquals(BookDetailActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        row.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the long-press menu is clicked; the checks below show that it deletes
        // the book.
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(emma.exists());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.emptyLayout).getVisibility());
        // The broadcast carries the deleted file's absolute path.
        assertEquals(emma.getAbsolutePath(), deleted.get(0));
    }

    @Test
    public void firstLaunchCopiesTheBundledCoversAndDescriptionsOnce() throws Exception {
        // The move runs once per fresh install; each test starts with a new files folder, so this
        // one sees a fresh move.
        waitForBundledAssets();
        File store = new File(app.getFilesDir(), "store_assets");
        assertTrue(new File(store, "image/planet_pride_and_prejudice.webp").isFile());
        // Pride and Prejudice ships only a big cover, while Jane Eyre ships a small one, so
        // bundling is decided per image.
        assertFalse(new File(store, "smallimg/planet_pride_and_prejudice.webp").exists());
        assertTrue(new File(store, "smallimg/planet_jane_eyre.webp").isFile());
        // The description is copied as UTF-8 text with its line break kept, so it becomes two rows
        // on the detail screen.
        assertEquals("Emma Woodhouse enjoys matchmaking for her friends, with unexpected consequences.\nBy Jane Austen, 1815.",
                new String(Files.readAllBytes(new File(store, "detail/txt/planet_emma.txt").toPath()), StandardCharsets.UTF_8));
    }

    // --- the app, as a user drives it ---

    /** The app's start (the shelf), then the drawer's Book shop entry. */
    private FragmentActivity openShop() throws Exception {
        // setup() runs create, start and resume; the idle then lets work posted during start-up
        // run before the drawer is used.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btnMenu).performClick();
        main.findViewById(R.id.btnBookShop).performClick();
        // The drawer entry only records an intent; checking its class proves the Book shop entry
        // targets BookShopActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookShopActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity shop = Robolectric.buildActivity(BookShopActivity.class, intent).setup().get();
        idle();
        return shop;
    }

    /** Taps the catalogue row at position and opens the detail screen it starts. */
    private Activity openDetail(FragmentActivity shop, int position) throws Exception {
        RecyclerView list = shopList(shop);
        // A row tap needs the row to be laid out, and the catalogue loads in the background.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 80);
        row(list, position).performClick();
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    static RecyclerView shopList(FragmentActivity shop) {
        // The catalogue list lives inside the shopListFragment's view, not directly in the
        // activity's layout.
        return shop.getSupportFragmentManager().findFragmentById(R.id.shopListFragment).getView()
                .findViewById(R.id.recycleView);
    }

    /** The screen open in the shop's top navigation host (search or downloads). */
    static View topScreen(FragmentActivity shop) {
        Fragment host = shop.getSupportFragmentManager().findFragmentById(R.id.topFragment);
        // The primary navigation fragment of the nav host is its current destination, so the
        // result follows whichever screen was navigated to last.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView lays out rows only near the visible area; scrolling and idling ensure a
        // holder exists for the position.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so a
        // failure names the position that was missing.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The description rows on the detail screen. */
    private List<String> rows(Activity detail) {
        LinearLayout content = detail.findViewById(R.id.contentLayout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each child of contentLayout is read as a TextView; a child of any other type would
            // fail this cast.
            rows.add(text(content.getChildAt(i)));
        }
        return rows;
    }

    /** The first launch's move of the bundled covers and descriptions, on a pool thread. */
    private static void waitForBundledAssets() throws Exception {
        // The app sets this flag when the move finishes, so polling it waits for that background
        // work to end.
        waitFor(() -> AppSettings.INSTANCE.getHasBookStoreMoveAssets());
    }

    /** The e-book reader's page on screen, or null before it has one. */
    static ReadingPageHolder page(ReadingActivity reader) {
        ViewPager2 pager = reader.findViewById(R.id.viewPager);
        if (pager == null) {
            return null;
        }
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child, which is where
        // the holders live.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Null until the current page is bound, which is why callers poll until page() returns a
        // holder.
        return (ReadingPageHolder) pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
    }

    /** Whether a shown text view under the view says the text. */
    private static boolean shows(View view, String text) {
        // isShown also checks every ancestor, so text inside a hidden container is never counted
        // as shown.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The colour in the middle of the cover image under the view, 0 while it shows no bitmap. */
    private static int coverColor(View view) {
        Drawable cover = ((ImageView) view.findViewById(R.id.coverImage)).getDrawable();
        // A placeholder or empty image returns 0, which never equals the opaque Color.BLUE or
        // Color.RED the tests wait for.
        if (!(cover instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) cover).getBitmap();
        // The centre pixel is read because a one-colour cover has that colour everywhere, however
        // it is scaled or cropped.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    // --- files the test makes ---

    /** A one-colour WebP cover. */
    private static byte[] webp(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Lossless WebP decodes back to the exact ARGB colour, so coverColor can compare with
        // Color.BLUE using equality.
        bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        return out.toByteArray();
    }

    /** A shop book with no bundled description. */
    private static BookInfo shopBook(String bookId) {
        // The tests that use this book rely only on its id: the description it loads is fetched as
        // store/detail/txt/<id>.txt, as the requested paths show.
        return new BookInfo(bookId, 0, 1, bookId, new ArrayList<>(), "en", "", new ArrayList<>(), 0L, 0);
    }

    private File downloaded(String bookId) throws Exception {
        // Writes straight into StoreBooks_download, where a finished shop download is saved, so
        // the book counts as already downloaded.
        File file = new File(app.getFilesDir(), "StoreBooks_download/" + bookId + ".epub");
        // A fresh install has no download folder yet, so it is created before the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), epub(bookId, 0));
        return file;
    }

    private void write(String path, String text) throws Exception {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private void write(String path, byte[] data) throws Exception {
        // Paths are relative to served and match the server's request paths without the leading
        // slash.
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** A small EPUB with one chapter; padding adds a stored file of that many bytes. */
    static byte[] epub(String title, int padding) throws Exception {
        File file = File.createTempFile("book", ".epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            // EPUB readers expect the mimetype entry first and uncompressed, so it is written
            // first with the STORED method.
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            // A STORED entry must have its size and CRC set before putNextEntry, or
            // ZipOutputStream throws a ZipException.
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            // container.xml points readers to content.opf, the package file written next.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                    + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile"
                    + " full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // A minimal OPF 2.0 package: the title doubles as the unique identifier, and one
            // chapter is listed in both manifest and spine.
            put(zip, "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                    + " version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:identifier id=\"id\">" + title + "</dc:identifier>"
                    + "<dc:language>en</dc:language></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\""
                    + " media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "c1.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                    + title + "</title></head><body><h1>" + title + "</h1><p>The first chapter.</p></body></html>");
            if (padding > 0) {
                // Zero bytes stored uncompressed make the file grow by exactly padding bytes;
                // compressed, they would shrink to almost nothing and the download would be fast.
                ZipEntry pad = new ZipEntry("padding.bin");
                pad.setMethod(ZipEntry.STORED);
                byte[] bytes = new byte[padding];
                pad.setSize(padding);
                CRC32 padCrc = new CRC32();
                padCrc.update(bytes);
                pad.setCrc(padCrc.getValue());
                zip.putNextEntry(pad);
                zip.write(bytes);
            }
        }
        // Read back after the try block, so ZipOutputStream has written its central directory and
        // closed the file.
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        // Entries written here use ZipOutputStream's default DEFLATED method, which needs no size
        // or CRC beforehand.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    // --- small helpers ---

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every task that becomes due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Polls while the main looper runs, for background work on real threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 60-second real-time limit; each round advances the looper 50 ms of fake time, then
        // sleeps 20 ms so background threads progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            // Checked before each retry, so a condition that never holds fails with "timed out"
            // rather than hanging the build.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
