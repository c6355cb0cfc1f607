/*
 * Scans a PDF and an FB2 into the shelf, opens search, and checks that typing narrows the list and
 * that clearing the text restores it. The search screen's list sits in the navigation host, so
 * rows are read from there and not from the shelf's main list. A tap on a result must start the
 * e-book reader with that file. Back must return navigation to the placeholder destination with no
 * dialog left showing.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import app.reader.source.model.ReadData;

import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.reader.R;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: search filters the tab's files as the user types; a tap opens; Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchFiltersOpensAndCloses() throws Exception {
        pdf("Books/Alpha.pdf");
        File beta = fb2("Books/Beta.fb2", "Beta");
        Activity shelf = StartApp.launch();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("scan", () -> rows(shelf.getWindow().getDecorView()).size() == 3);

        shelf.findViewById(R.id.btnSearch).performClick();
        idle();
        // The search field's root view is used to reach the navigation host, so that rows finds
        // the search screen's list.
        View search = shelf.findViewById(R.id.searchText).getRootView().findViewById(R.id.navHostFragment);
        // Search shows two rows for the two files, where the shelf above showed three.
        assertEquals(2, rows(search).size());
        ((EditText) search.findViewById(R.id.searchText)).setText("BET");
        idle();
        assertEquals(Collections.singletonList("Beta.fb2"), rows(search));
        ((EditText) search.findViewById(R.id.searchText)).setText("");
        idle();
        assertEquals(2, rows(search).size());

        // The row is found by file name, so the tap goes to the FB2 and not to the PDF.
        row(search, "Beta.fb2").performClick();
        idle();
        Intent opened = started();
        assertEquals(ReadingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(beta.getAbsolutePath(), ((ReadData) opened.getParcelableExtra("EXTRA_DATA")).getFile());

        ((FragmentActivity) shelf).getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(R.id.placeHolderFragment,
                Navigation.findNavController(shelf, R.id.navHostFragment).getCurrentDestination().getId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no loading dialog left behind
    }
}
