/*
 * Picks the dark theme through the reader menu of an opened book and checks it on screen and again
 * after the book is reopened. Native graphics mode makes Robolectric paint real pixels, which the
 * page check counts: more than half of the reading view must be in the theme's background colour.
 * The bottom settings layout and the side bar fragment must carry the theme's icon background
 * colour. The first activity is then destroyed, and a new opening of the same book must still be
 * dark while app_settings holds the theme id under reader_theme_color.
 */
package com.miretix.app.reader.read;

import static com.miretix.app.reader.read.ReaderDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.read.theme.ReadTheme;
import com.miretix.reader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 2 of the reader menu; in a JVM of its own, as it changes the app's settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderThemeTest {

    /** A theme button recolours the page and the panels; the choice is kept for the next opening. */
    @Test
    public void themeRecoloursAndPersists() throws Exception {
        Activity shelf = shelf();
        File book = book("theme.fb2");
        ActivityController<ReadingActivity> first = open(shelf, book);
        ReadingActivity reader = first.get();
        openMenu(reader);
        click(reader, R.id.btnTheme);
        click(reader, R.id.btnDark);
        ReadTheme dark = ReadTheme.DarkTheme;
        assertTrue(reader.findViewById(R.id.btnDark).isSelected());
        View page = page(reader).getReadingView();
        // The bound uses integer division, so for a 1080 by 1920 view it is 1,036,800, and at
        // least 1,036,801 pixels must match.
        assertTrue(pixels(page, dark.getBackgroundColor()) > page.getWidth() * page.getHeight() / 2);
        assertEquals(dark.getIconBackgroundColor(), ((ColorDrawable) reader.findViewById(R.id.bottomSettingsLayout).getBackground()).getColor());
        assertEquals(dark.getIconBackgroundColor(), ((ColorDrawable) reader.getSupportFragmentManager()
                .findFragmentById(R.id.sideBarFragment).getView().getBackground()).getColor());
        first.pause().stop().destroy();

        ReadingActivity again = open(shelf, book).get();
        View pageAgain = page(again).getReadingView();
        assertTrue(pixels(pageAgain, dark.getBackgroundColor()) > pageAgain.getWidth() * pageAgain.getHeight() / 2);
        assertEquals(dark.getThemeId(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_settings", Context.MODE_PRIVATE).getInt("reader_theme_color", -1));
    }
}
