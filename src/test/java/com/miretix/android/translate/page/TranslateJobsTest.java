/*
 * Robolectric tests of the reader's translate feature. Each opens a generated plain-text book
 * through StartApp and ReaderLauncher, long-presses the middle of the page, picks Translate in the
 * selection popup, then checks the panel in the reader's top navigation host. A local
 * TranslateServer is started for each test, and its base URL goes in the
 * TranslateUrl.BASE_URL_PROPERTY system property; tests can swap this value partway through to
 * force a failure. The target language starts as Spanish through AppSettings. The helpers find
 * views in the current top destination and poll with idleUntil, because lookups and audio run on
 * real background threads.
 */
package com.miretix.android.translate.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.book.format.BookFormat;
import app.common.base.lang.json2.TranslateUrl;
import app.common.core.translate.audio.AudioUrlBuilder;
import app.lang.Language;
import app.reader.source.ReaderLauncher;
import app.reader.store.AppSettings;

import com.miretix.app.base.AppViewModelFactory;
import com.miretix.app.litreader.StartApp;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.ebook.adapter.ReadingPageHolder;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.app.reader.read.viewmodel.ReadSettingsViewModel;
import com.miretix.reader.R;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.translate.TranslateServer;

/**
 * The translate jobs from the app's own start: a text book opened from the shelf through
 * ReaderLauncher, a word long-pressed on the page, Translate in the selection popup; the service
 * is the stand-in in stubs/server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateJobsTest {
    /**
     * translateWordOnPage creates words.txt here; TemporaryFolder.newFile throws if the file
     * already exists, so it can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private TranslateServer server;
    /**
     * Set by translateWordOnPage; page(), view() and topDestination all read it, so they only work
     * after that call.
     */
    private ReadingActivity reader;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before anything opens, so the panel shows Spanish until a test changes it.
        AppSettings.INSTANCE.setReaderTranslateLang(Language.Spanish.fullTag());
        server = TranslateServer.start(0);
        System.setProperty(TranslateUrl.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stop() {
        System.clearProperty(TranslateUrl.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Job 1: a failed request offers Retry; the word, its pronunciation and rows; a tap outside closes. */
    @Test
    public void quickPanelRetriesThenShowsTheWordAndClosesOnATapOutside() throws Exception {
        // A port that was free a moment ago and is now closed most likely refuses connections, so
        // the first lookup fails and shows the error layout.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(TranslateUrl.BASE_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        translateWordOnPage();
        idleUntil(() -> shown(R.id.errorLayout));
        // Restored before Retry, so the second attempt reaches the running server.
        System.setProperty(TranslateUrl.BASE_URL_PROPERTY, server.baseUrl());
        view(R.id.btnRetry).performClick();
        idleUntil(() -> shown(R.id.singleWordLayout));

        assertEquals("book", text(R.id.textWord));
        // The pronunciation text comes from the server's answer for "book", and is shown in
        // brackets.
        assertEquals("[bˈʊk]", text(R.id.textPorn));
        assertEquals("Spanish", text(R.id.textTransLang));
        RecyclerView rows = view(R.id.simpleTransView);
        // The quick panel shows at most three translation rows.
        assertTrue(rows.getAdapter().getItemCount() <= 3);
        // listText joins texts with " | ", so the first row reads its part of speech and then its
        // translations.
        assertTrue(listText(rows), listText(rows).startsWith("noun | libro,"));

        view(R.id.bgView).performClick();
        idle();
        // A tap on the background leaves the top host on its empty placeholder destination, so the
        // panel has closed.
        assertEquals(R.id.placeholder, topDestination());
    }

    /** Job 2: the dictionary page shows the translations, definitions and examples. */
    @Test
    public void dictionaryPageShowsMeaningsDefinitionsAndExamples() throws Exception {
        translateWordOnPage();
        idleUntil(() -> shown(R.id.singleWordLayout));
        view(R.id.singleWordLayout).performClick();
        // Both parts are needed: the detail destination can be current before its word text has
        // been filled in.
        idleUntil(() -> topDestination() == R.id.translateDetailFragment && text(R.id.textWord).equals("book"));

        assertEquals("libro", text(R.id.textSimpleTrans));
        // Each row's texts are joined in order; here the part of speech, then the translation,
        // then the English back-translations.
        assertTrue(listText(view(R.id.transView)).startsWith("noun | libro | book"));
        assertTrue(listText(view(R.id.meansView)).startsWith("noun | a written work or composition that has been published"));
        String samples = listText(view(R.id.sampleView));
        assertTrue(samples, samples.startsWith("I am reading a good book on economics"));
    }

    /** Job 3: the audio button prepares the player from the service's URL; the button follows it. */
    @Test
    public void audioButtonPlaysTheWordFromTheService() throws Exception {
        // The URL comes from the app's own builder, so it is exactly the one the audio button will
        // request.
        String url = AudioUrlBuilder.INSTANCE.build("book", Language.English);
        // Fetches the WAV once to learn its length, so the test can advance the clock past the end
        // of playback.
        int millis = wavMillis(url);
        // ShadowMediaPlayer can prepare only sources that have registered media info; the duration
        // lets it complete after millis.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Captures the shadow of the player the app creates, so its state and data source can be
        // read.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        translateWordOnPage();
        idleUntil(() -> shown(R.id.btnAudio));

        view(R.id.btnAudio).performClick();
        ImageView icon = view(R.id.imageAudio);
        ReadTheme theme = new ViewModelProvider(reader, AppViewModelFactory.INSTANCE)
                .get("TAG_READ_SETTING_MODEL", ReadSettingsViewModel.class).getThemeValue();
        // While playing, the audio icon carries the theme's light icon colour as a SRC_ATOP
        // filter.
        idleUntil(() -> player.get() != null && player.get().getState() == ShadowMediaPlayer.State.STARTED
                && new PorterDuffColorFilter(theme.getIconLightColor(), PorterDuff.Mode.SRC_ATOP).equals(icon.getColorFilter()));
        assertEquals(DataSource.toDataSource(url), player.get().getDataSource());

        // Moving the clock past the duration lets playback complete; the icon then goes back to
        // the normal icon colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 100));
        assertEquals(new PorterDuffColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        assertEquals(ShadowMediaPlayer.State.END, player.get().getState());
    }

    /** Job 4: the language list, from the panel and from the reader's settings page. */
    @Test
    public void targetLanguageChangesFromThePanelAndTheSettingsPage() throws Exception {
        translateWordOnPage();
        idleUntil(() -> shown(R.id.singleWordLayout));
        view(R.id.langEditBtn).performClick();
        idleUntil(() -> topDestination() == R.id.langSettingFragment);
        // clickRow scrolls through the language list to bind each row until it finds the one with
        // this label.
        clickRow(view(R.id.recycleView), "German");
        view(R.id.btnDone).performClick();
        // The panel re-queries after the change, and "Buch" appears only once the German answer
        // has arrived.
        idleUntil(() -> topDestination() == R.id.translateFragment && shown(R.id.singleWordLayout)
                && listText(view(R.id.simpleTransView)).contains("Buch"));
        assertEquals("German", text(R.id.textTransLang));
        // The setting stores the language tag, not the name shown in the list.
        assertEquals("de", AppSettings.INSTANCE.getReaderTranslateLang());

        view(R.id.bgView).performClick();
        idle();
        tap(page(), 0.5f); // the menu
        idleUntil(() -> reader.findViewById(R.id.btnSetting) != null);
        reader.findViewById(R.id.btnSetting).performClick();
        idleUntil(() -> topDestination() == R.id.settingsFragment);
        // The settings page's language row opens the same language list as the panel's edit
        // button.
        view(R.id.langLayout).performClick();
        idleUntil(() -> topDestination() == R.id.langSettingFragment);
        clickRow(view(R.id.recycleView), "Japanese");
        view(R.id.btnDone).performClick();
        idleUntil(() -> topDestination() == R.id.settingsFragment);
        assertEquals("Japanese", text(R.id.textLang));
        assertEquals("ja", AppSettings.INSTANCE.getReaderTranslateLang());
    }

    /** A quoted word is looked up without its marks; after a tap clears the selection, a drag shows no popup. */
    @Test
    public void quotedWordIsLookedUpBareAndAClearedSelectionShowsNoPopup() throws Exception {
        // With five words per line, each paragraph fills a line, so the centre of the page falls
        // on a word rather than between paragraphs.
        translateWordOnPage("\"book\"", 5); // a full line each, so the middle is on a word
        idleUntil(() -> shown(R.id.singleWordLayout) || shown(R.id.errorLayout));
        // The quotation marks are stripped, so the word is looked up as "book".
        assertEquals("book", text(R.id.textWord));

        view(R.id.bgView).performClick();
        idle();
        View page = page();
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        longPressMiddle(page);
        // The long press selects a word and opens the selection popup again.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        tap(page, 0.5f); // clears the selection
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // A drag of 200 px down from the centre, after the tap cleared the selection, must not
        // bring the popup back.
        long drag = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(drag, drag, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(drag, drag + 50, MotionEvent.ACTION_MOVE, x, y + 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(drag, drag + 100, MotionEvent.ACTION_UP, x, y + 200, 0));
        idle();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    // --- helpers

    private void translateWordOnPage() throws Exception {
        // Twelve words per paragraph is the default page layout for the jobs that need no special
        // spacing.
        translateWordOnPage("book", 12);
    }

    /** Opens a text book of one word, in paragraphs of so many, long-presses the middle of the page and taps Translate. */
    private void translateWordOnPage(String word, int perParagraph) throws Exception {
        File book = folder.newFile("words.txt");
        StringBuilder text = new StringBuilder();
        // 600 words; a newline follows every perParagraph-th word, since i % n == n - 1 holds at i
        // = 11, 23, … for n = 12, and a space follows all the others.
        for (int i = 0; i < 600; i++) text.append(word).append(i % perParagraph == perParagraph - 1 ? "\n" : " ");
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Activity shelf = StartApp.launch();
        ReaderLauncher.instance.openPath(shelf, book.getPath(), BookFormat.Txt, 0);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        reader = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        // Waits until the current page has a view with a width, because the long press needs the
        // middle of a laid-out page.
        idleUntil(() -> page() != null && page().getWidth() > 0);

        View page = page();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        longPressMiddle(page);
        // Translate is a button inside the content view of the most recent popup window, the one
        // the long press opened.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTranslate).performClick();
        idleUntil(() -> topDestination() == R.id.translateFragment);
    }

    /** Long-presses the middle of the page and lifts the finger. */
    private static void longPressMiddle(View page) {
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger down for twice the long-press timeout plus 100 ms of looper time, so
        // the long-press callback fires before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L + 100));
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private View page() {
        ViewPager2 pager = reader.findViewById(R.id.viewPager);
        if (pager == null) return null;
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        ReadingPageHolder holder = (ReadingPageHolder) list.findViewHolderForAdapterPosition(pager.getCurrentItem());
        // Null until the current page's holder is bound, which is why callers wait for page() to
        // return a view.
        return holder == null ? null : holder.getReadingView();
    }

    private static void tap(View view, float xFraction) {
        // Taps at a fraction of the width, at half the height; 0.5 is the centre of the page.
        float x = view.getWidth() * xFraction, y = view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles past the double-tap timeout, so any handling that waits to rule out a second tap
        // has run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50L));
    }

    private int topDestination() {
        // The current destination of the nav graph in readTopFragment; tests compare its id with
        // fragment ids from R.
        return Navigation.findNavController(reader, R.id.readTopFragment).getCurrentDestination().getId();
    }

    /** A view of the page on top of the reader (the top host's current fragment). */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        Fragment top = reader.getSupportFragmentManager().findFragmentById(R.id.readTopFragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // Null while the host has no current fragment or its view is not created yet; shown() and
        // text() accept that, and the caller's variable sets T.
        return top == null || top.getView() == null ? null : (T) top.getView().findViewById(id);
    }

    private boolean shown(int id) {
        View view = view(id);
        return view != null && view.isShown();
    }

    private String text(int id) {
        TextView view = view(id);
        // An empty string when the view is missing, so polling conditions can call equals without
        // a null check.
        return view == null ? "" : view.getText().toString();
    }

    /** The texts of a list's rows, in order, joined with " | ". */
    private static String listText(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        // Only attached rows are read, not every adapter item, so lists longer than the screen
        // give only what is laid out.
        for (int i = 0; i < list.getChildCount(); i++) collect(list.getChildAt(i), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Empty text views are skipped and groups are walked depth-first, so the texts come out in
        // layout order without blank entries between separators.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private void clickRow(RecyclerView list, String label) {
        // The language list fills after navigation, so the search waits for the first rows.
        idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and laid out before its holder is looked up,
            // since rows off screen have none.
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && label.equals(((TextView) row.itemView.findViewById(R.id.langText)).getText().toString())) {
                row.itemView.performClick();
                idle();
                return;
            }
        }
        // Reached only when no row has the label, so a wrong language name fails the test clearly.
        throw new AssertionError("no row " + label);
    }

    /** The length of the service's WAV answer (PCM: data bytes / bytes per second). */
    private static int wavMillis(String url) throws Exception {
        byte[] wav;
        try (InputStream in = new URL(url).openStream()) {
            wav = in.readAllBytes();
        }
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // In the standard 44-byte PCM WAV header, offset 40 holds the data size and offset 28 the
        // byte rate; for example, 32000 bytes at 16000 bytes per second gives 2000 ms. Multiplying
        // as a long keeps large sizes from overflowing before the division.
        return (int) (header.getInt(40) * 1000L / header.getInt(28));
    }

    private static void idle() {
        // Runs every task that is due now without moving the clock forward; only longPressMiddle,
        // tap and the audio test advance time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; background work runs on real threads. */
    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            // The condition is checked after each idle, so it returns as soon as the posted work
            // makes it true.
            if (condition.getAsBoolean()) return;
            assertFalse("timed out", System.currentTimeMillis() > end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped as unchecked, so idleUntil can be called without a throws clause.
                throw new RuntimeException(e);
            }
        }
    }
}
