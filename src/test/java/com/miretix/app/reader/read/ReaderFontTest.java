/*
 * Drives the reader menu's font controls on an opened book. The −/+ buttons and the size slider
 * must change the saved font size and the page count. The font family list must draw each row in
 * its own face, even after a row is rebound, and a pick must reach the settings and the menu's
 * font label. Each change is checked through repagination, by comparing page counts before and
 * after.
 */
package com.miretix.app.reader.read;

import static com.miretix.app.reader.read.ReaderDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.font.ReaderFont;
import app.reader.store.AppSettings;

import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.ebook.adapter.FontAdapter;
import com.miretix.app.reader.read.widget.FontSeekBar;
import com.miretix.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 3 of the reader menu; in a JVM of its own, as it changes the app's settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderFontTest {

    /** −/+ and the slider set the text size, the font list shows (rebound rows too) and sets the face; each repaginates. */
    @Test
    public void fontSizeAndFamilyRepaginate() throws Exception {
        // The book gets a file name of its own, so it does not collide with the other tests'
        // books.
        ReadingActivity reader = open(shelf(), book("font.fb2")).get();
        // This size, read before any change, is the baseline that the step and the slider are
        // checked against.
        int size = AppSettings.INSTANCE.getReaderFontSize();
        int count = pageCount(reader);
        openMenu(reader);
        click(reader, R.id.btnFont);
        FontSeekBar bar = reader.findViewById(R.id.fontSeekBar);
        assertEquals(size, bar.getFontSize());
        // One step up should give more pages; repaginated waits until the label no longer ends in
        // "/count".
        click(reader, R.id.btnAddFont);
        int larger = repaginated(reader, count);
        assertTrue(larger > count);
        assertEquals(size + FontSeekBar.STEP, (int) AppSettings.INSTANCE.getReaderFontSize());
        click(reader, R.id.btnNegFont);
        // One step down returns to the starting size, so the count must return to exactly the
        // first one.
        assertEquals(count, repaginated(reader, larger));
        // Dragging to the left edge should give MIN_SIZE and fewer pages than at the start.
        drag(bar, 0f);
        int smallest = repaginated(reader, count);
        assertTrue(smallest < count);
        assertEquals(FontSeekBar.MIN_SIZE, (int) AppSettings.INSTANCE.getReaderFontSize());

        click(reader, R.id.btnFontFamily);
        assertEquals(R.id.fontFamilyFragment, destination(reader, R.id.readTopFragment));
        RecyclerView fonts = shown(reader, R.id.readTopFragment).findViewById(R.id.recycleView);
        // Faces can arrive after the rows are bound, so each row waits for its own face.
        for (ReaderFont font : new ReaderFont[]{ReaderFont.MonoSpace, ReaderFont.PtSerif, ReaderFont.PtSans}) {
            TextView name = row(fonts, font.getDisplayName()).findViewById(R.id.fontText);
            waitFor(font + " face", () -> font.getTypeface().equals(name.getTypeface()));
        }
        // a row rebound to another font and back before that font's face arrives shows its own font
        FontAdapter adapter = (FontAdapter) fonts.getAdapter();
        View mono = row(fonts, ReaderFont.MonoSpace.getDisplayName());
        RecyclerView.ViewHolder holder = fonts.getChildViewHolder(mono);
        // The MonoSpace row's holder is bound to PtSerif's position and straight back, before
        // idle() lets any face load finish.
        adapter.onBindViewHolder(holder, fonts.getChildAdapterPosition(row(fonts, ReaderFont.PtSerif.getDisplayName())));
        adapter.onBindViewHolder(holder, fonts.getChildAdapterPosition(mono));
        // Lets the face loads asked for by both binds land; the row must still show MonoSpace in
        // its name and face.
        idle();
        TextView monoName = mono.findViewById(R.id.fontText);
        assertEquals(ReaderFont.MonoSpace.getDisplayName(), monoName.getText().toString());
        assertEquals(ReaderFont.MonoSpace.getTypeface(), monoName.getTypeface());
        row(fonts, ReaderFont.MonoSpace.getDisplayName()).performClick();
        click(reader, R.id.btnDone);
        assertEquals(R.id.placeholder, destination(reader, R.id.readTopFragment));
        // Only inequality is checked, since a new face may give either more or fewer pages.
        assertTrue(repaginated(reader, smallest) != smallest);
        // After Done, the settings hold the picked font's id.
        assertEquals(ReaderFont.MonoSpace.getId(), (int) AppSettings.INSTANCE.getReaderFontId());
        assertEquals(ReaderFont.MonoSpace.getDisplayName(), ((TextView) reader.findViewById(R.id.textFontEdit)).getText().toString());
        // The menu's font label is drawn in the face it names, here Typeface.MONOSPACE.
        assertEquals(Typeface.MONOSPACE, ((TextView) reader.findViewById(R.id.textFontEdit)).getTypeface());
    }
}
