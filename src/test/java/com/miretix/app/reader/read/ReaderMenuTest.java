/*
 * End-to-end Robolectric tests of the reader menu on a book opened from the shelf. They cover page
 * jumps and brightness, the turn style and language screens, the side drawer's contents and
 * bookmarks, the orientation switch, and text selection. Each test writes its own FB2, opens it
 * through ReaderDriver, and checks what a user would see: page labels, navigation destinations,
 * drawn pixels, toasts, the clipboard, and JSON files saved in the app's external files folder.
 */
package com.miretix.app.reader.read;

import static com.miretix.app.reader.read.ReaderDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.ebook.adapter.ReadingPageHolder;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader menu's jobs (1, 4, 5, 6, 7) in the e-book reader opened from the shelf; jobs 2 and 3
 * change the app's settings and run in JVMs of their own (ReaderThemeTest, ReaderFontTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuTest {

    /** Job 1: a tap on the middle opens the menu; slider and arrows jump; brightness; a tap closes it and Back leaves. */
    @Test
    public void menuJumpsPagesSetsBrightnessAndCloses() throws Exception {
        ReadingActivity reader = open(shelf(), book("menu.fb2")).get();
        // count is the N of the "n/N" label on the first page.
        int count = pageCount(reader);
        openMenu(reader);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bottomSettingsLayout).getVisibility());

        click(reader, R.id.btnPage);
        SeekBar pages = reader.findViewById(R.id.pageSeekBar);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.pageLayout).getVisibility());
        // The slider's progress is a zero-based page index, so progress 10 in a 30-page book must
        // show "11/30".
        drag(pages, 0.5f);
        int middle = pages.getProgress();
        // Both ends are excluded so that each arrow has a page to move to.
        assertTrue(middle > 0 && middle < count - 1);
        assertEquals((middle + 1) + "/" + count, pageLabel(reader));
        click(reader, R.id.btnRight);
        // btnRight moves one page forward: "11/30" becomes "12/30".
        assertEquals((middle + 2) + "/" + count, pageLabel(reader));
        click(reader, R.id.btnLeft);
        click(reader, R.id.btnLeft);
        // Two steps back from middle + 2 land on index middle − 1, e.g. "10/30", one page before
        // where the slider left off.
        assertEquals(middle + "/" + count, pageLabel(reader));

        click(reader, R.id.btnTheme);
        SeekBar light = reader.findViewById(R.id.lightSeekBar);
        drag(light, 0.2f);
        // Brightness progress on a 0–255 scale maps to the window's 0–1 screenBrightness, e.g.
        // progress 51 gives 0.2.
        assertEquals(light.getProgress() / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

        // A tap on the menu's middle area closes it: the host returns to its placeholder and the
        // page stays put.
        click(reader, R.id.settingMiddleView);
        assertEquals(R.id.placeholder, destination(reader, R.id.settingFragment));
        assertEquals(middle + "/" + count, pageLabel(reader));
        // Back from the menu leaves the reader.
        openMenu(reader);
        reader.getOnBackPressedDispatcher().onBackPressed();
        // isFinishing turns true once finish() has been called, before the activity is destroyed.
        assertTrue(reader.isFinishing());
    }

    /** Job 4: the settings page's turn style moves the pages with its effect; the language row opens the list. */
    @Test
    public void settingsPickTurnStyleAndOpenLanguages() throws Exception {
        ReadingActivity reader = open(shelf(), book("settings.fb2")).get();
        openMenu(reader);
        // btnSetting moves the top host to the settings page.
        click(reader, R.id.btnSetting);
        assertEquals(R.id.settingsFragment, destination(reader, R.id.readTopFragment));
        click(reader, R.id.btnStyle);
        // The e-book's own style is Turn over; Fade is picked.
        String fade = reader.getString(R.string.reader_alpha);
        // The style choices are in the latest dialog; list() finds its RecyclerView by walking the
        // dialog's decor view.
        row(list(ShadowDialog.getLatestDialog().getWindow().getDecorView()), fade).performClick();
        idle();
        // The settings row now names the picked style.
        assertEquals(fade, ((TextView) reader.findViewById(R.id.textStyle)).getText().toString());

        // Half a swipe: both pages move and fade (Turn over would leave the current one in place).
        ViewPager2 pager = reader.findViewById(R.id.viewPager);
        pager.beginFakeDrag();
        // Dragging by minus half the pager's width moves halfway toward the next page.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        ReadingPageHolder current = page(reader);
        // Position 1 is the next page, since the book opened at position 0.
        ReadingPageHolder coming = (ReadingPageHolder) ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1);
        // Halfway through a fade, both pages sit at about half opacity, within 0.1.
        assertEquals(0.5f, current.itemView.getAlpha(), 0.1f);
        assertEquals(0.5f, coming.itemView.getAlpha(), 0.1f);
        // The coming page's reading layout carries no counter-translation, so it slides in with
        // the pager.
        assertEquals(0f, coming.getReadingLayout().getTranslationX(), 0.01f);
        // Ending the drag lets the pager settle before the language row is tapped.
        pager.endFakeDrag();
        idle();

        click(reader, R.id.langLayout);
        assertEquals(R.id.langSettingFragment, destination(reader, R.id.readTopFragment));
    }

    /** Job 5: the drawer's contents tree and the bookmarks (added from the menu, kept in book-mark.json). */
    @Test
    public void drawerContentsAndBookmarks() throws Exception {
        // The shelf and the file are kept, so the book can be reopened later from the same shelf.
        Activity shelf = shelf();
        File book = book("drawer.fb2");
        ActivityController<ReadingActivity> first = open(shelf, book);
        ReadingActivity reader = first.get();
        DrawerLayout drawer = openDrawer(reader);
        RecyclerView toc = tab(reader, TocFragment.class).findViewById(R.id.recycleView);
        // With whitespace collapsed, the tree reads parts followed by their chapters, in book
        // order.
        assertEquals("Part One Chapter 1 Chapter 2 Part Two Chapter 3", text(toc).replaceAll("\\s+", " ").trim());
        ReadTheme theme = ReadTheme.WhiteTheme;
        // The first page lies in Part One, so that name takes the theme's icon colour while other
        // names use the font colour.
        assertEquals(theme.getIconLightColor(), name(toc, "Part One").getCurrentTextColor());
        assertEquals(theme.getFontDarkColor(), name(toc, "Chapter 3").getCurrentTextColor());
        // imageExpand toggles a part's children; the first click hides Chapter 1 and the second
        // click shows it again.
        row(toc, "Part One").findViewById(R.id.imageExpand).performClick();
        idle();
        assertFalse(text(toc).contains("Chapter 1"));
        row(toc, "Part One").findViewById(R.id.imageExpand).performClick();
        idle();
        assertTrue(text(toc).contains("Chapter 1"));
        // Tapping a chapter name jumps to it and closes the drawer; slide waits for the close.
        name(toc, "Chapter 3").performClick();
        slide(reader, false);
        // The label is kept, e.g. "17/40", to check the bookmark's page and the jump back.
        String chapter3 = pageLabel(reader);
        assertEquals("Chapter 3", page(reader).getSectionView().getText().toString());

        openMenu(reader);
        click(reader, R.id.btnMark);
        // The button's selected state shows that the current page is marked.
        waitFor("page marked", () -> reader.findViewById(R.id.btnMark).isSelected());
        File books = reader.getExternalFilesDir(null);
        // saved() searches the app's external files folder in depth; the file must come to contain
        // Keeper3, the opening word of Chapter 3, whose page was marked.
        waitFor("mark saved", () -> read(saved(books, "book-mark.json")).contains("Keeper3"));
        File marks = saved(books, "book-mark.json");
        click(reader, R.id.btnPage);
        // Moving to page 1 leaves the marked page, so a later jump back to it can be seen.
        drag(reader.findViewById(R.id.pageSeekBar), 0f);
        assertTrue(pageLabel(reader).startsWith("1/"));
        // Closes the menu before the drawer is opened again.
        click(reader, R.id.settingMiddleView);

        openDrawer(reader);
        // A tap at three quarters across the tab titles picks the second tab, the bookmarks.
        touch(reader.findViewById(R.id.tabTitles), 0.75f, 0.5f, 50);
        RecyclerView list = tab(reader, MarkFragment.class).findViewById(R.id.recycleView);
        View mark = row(list, "Keeper3");
        // The row shows only the page number, the n of the saved label, e.g. "17" from "17/40".
        assertEquals(chapter3.split("/")[0], ((TextView) mark.findViewById(R.id.textPage)).getText().toString());
        mark.performClick();
        slide(reader, false);
        // Tapping the mark returns to the exact page that was marked.
        assertEquals(chapter3, pageLabel(reader));

        // The current section's mark follows the page.
        openDrawer(reader);
        assertEquals(theme.getIconLightColor(), name(toc, "Chapter 3").getCurrentTextColor());
        assertEquals(theme.getFontDarkColor(), name(toc, "Part One").getCurrentTextColor());
        // The drawer reopens on contents, so the bookmarks tab is picked again.
        touch(reader.findViewById(R.id.tabTitles), 0.75f, 0.5f, 50);
        row(list, "Keeper3").performLongClick();
        idle();
        // A long press opens an options list; choose() taps its rename item.
        choose(reader.getString(R.string.option_rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // With an empty name, the positive button only shows a toast and leaves the dialog open.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(reader.getString(R.string.option_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.editText)).setText("Beacon");
        // With a name entered, the same button renames the row, and the marks file follows.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(list).contains("Beacon"));
        waitFor("rename saved", () -> read(marks).contains("Beacon"));

        // Reopened, the book lists its saved mark.
        first.pause().stop().destroy();
        // The first activity was destroyed, so this fresh one has to read the marks from the saved
        // file.
        ReadingActivity again = open(shelf, book).get();
        openDrawer(again);
        touch(again.findViewById(R.id.tabTitles), 0.75f, 0.5f, 50);
        RecyclerView reopened = tab(again, MarkFragment.class).findViewById(R.id.recycleView);
        row(reopened, "Beacon").performLongClick();
        idle();
        choose(again.getString(R.string.option_delete));
        waitFor("delete saved", () -> !read(marks).contains("Beacon"));
        // Once its last mark is deleted, the bookmarks list is hidden.
        assertEquals(View.GONE, reopened.getVisibility());

        // The menu's toggle takes a mark off a marked page.
        again.onBackPressed();
        // Back has closed the drawer; the slide must finish before the page is tapped.
        slide(again, false);
        openMenu(again);
        click(again, R.id.btnMark);
        // Marking again writes to the same marks file found earlier.
        waitFor("page marked", () -> again.findViewById(R.id.btnMark).isSelected() && read(marks).contains("Keeper3"));
        click(again, R.id.btnMark);
        // A second click clears both the button's selected state and the saved mark.
        waitFor("mark taken off", () -> !again.findViewById(R.id.btnMark).isSelected() && !read(marks).contains("Keeper3"));
    }

    /** Job 6: landscape from the menu asks for that orientation; the turned screen is paginated again. */
    @Test
    public void orientationSwitchesAndRepaginates() throws Exception {
        ActivityController<ReadingActivity> controller = open(shelf(), book("orientation.fb2"));
        ReadingActivity reader = controller.get();
        openMenu(reader);
        click(reader, R.id.btnOrientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // The system turns the screen as asked; pages are made for the wider page (the page cache
        // is named width_height_size_font).
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric does not rotate on request, so landscape qualifiers are set and the new
        // configuration is delivered by hand.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // "pages" is a folder whose entries' names begin with width_height_, e.g. "1280_720_…" is
        // landscape because 1280 > 720.
        File cache = saved(reader.getExternalFilesDir(null), "pages");
        waitFor("landscape pages", () -> {
            for (String name : cache.list()) {
                String[] size = name.split("_");
                if (Integer.parseInt(size[0]) > Integer.parseInt(size[1])) {
                    return true;
                }
            }
            return false;
        });
        // The page shown must itself be wider than it is tall.
        waitFor("wide page shown", () -> page(reader) != null && page(reader).getReadingView().getWidth() > page(reader).getReadingView().getHeight());
        // "orient":0 matches SCREEN_ORIENTATION_LANDSCAPE, whose value is 0.
        waitFor("orientation saved", () -> read(saved(reader.getExternalFilesDir(null), "book-state.json")).contains("\"orient\":0"));
        click(reader, R.id.btnOrientation);
        // The same button switches the request back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
    }

    /** Job 7: a long press selects a word with handles; Copy copies it with a toast; a tap clears. */
    @Test
    public void longPressSelectsCopiesAndTapClears() throws Exception {
        ReadingActivity reader = open(shelf(), book("select.fb2")).get();
        ViewPager2 pager = reader.findViewById(R.id.viewPager);
        // setCurrentItem without smooth scrolling moves straight to the second page; pageLabel
        // then waits for the state to follow.
        pager.setCurrentItem(1, false);
        pageLabel(reader);
        View view = page(reader).getReadingView();
        int cursor = ReadTheme.WhiteTheme.getSelectCursorColor();
        // Before any selection, no pixel of the cursor colour is drawn.
        assertEquals(0, pixels(view, cursor));

        // A 1500 ms hold at 30% across and mid-height is long enough to select a word.
        touch(view, 0.3f, 0.5f, 1500);
        // Swipes are off while a selection is shown, so drags move handles, not pages.
        assertFalse(pager.isUserInputEnabled());
        assertTrue(pixels(view, cursor) > 0);
        // The latest popup window is the selection's action bar with Copy.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btnCopy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        String word = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clip must be a single word with no spaces or punctuation that is found in chapter
        // 1's first two paragraphs.
        assertTrue(word, word.matches("\\w+") && paragraph(0, 0).concat(paragraph(0, 1)).contains(word));
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        // Copying ends the selection: swipes work again and the handles are no longer drawn.
        assertTrue(pager.isUserInputEnabled());
        assertEquals(0, pixels(view, cursor));

        touch(view, 0.3f, 0.5f, 1500);
        assertTrue(pixels(view, cursor) > 0);
        // A short tap in the middle clears a selection without opening the menu, as the
        // placeholder destination below confirms.
        touch(view, 0.5f, 0.5f, 50);
        assertEquals(0, pixels(view, cursor));
        assertTrue(pager.isUserInputEnabled());
        assertEquals(R.id.placeholder, destination(reader, R.id.settingFragment));
    }

    // --- helpers of these jobs

    private static TextView name(RecyclerView toc, String text) {
        // The row's name view is the one whose colour marks the current section.
        return row(toc, text).findViewById(R.id.textName);
    }

    private static void choose(String item) {
        // Items are matched by their string value in the latest AlertDialog's list.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // performItemClick needs a row view, so the adapter makes one, and idle() runs the
                // chosen action.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Failing here names the missing item.
        throw new AssertionError("no item " + item);
    }

    private static RecyclerView list(View view) {
        // Depth-first: the first RecyclerView found under the view is returned, or null when there
        // is none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
