/*
 * Walks the drawer menu's outward entries on one shelf and checks each one by the intent it asks
 * the system for, read through ShelfDriver.started. The About intent is then really started
 * through StartApp.start. The feedback form is built directly so its send button can be pressed
 * once a mail handler has been registered with installed. Three book-opened events are sent
 * through ReadReceiver so that the next shelf brings the rate prompt, which must appear once and
 * never again. Last, with Robolectric checking that started intents resolve, Rate must fall back
 * to the store's web page.
 */
package com.miretix.app.litreader;

import static com.miretix.app.litreader.ShelfDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.reader.source.model.ReadData;
import app.readevents.ReadReceiver;

import com.miretix.android.bookshop.BookShopActivity;
import com.miretix.app.com.reside.AboutActivity;
import com.miretix.app.com.reside.FeedbackActivity;
import com.miretix.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10 and the menu's other entries: the book shop (and its red dot), Rate, About, Feedback by
 * e-mail, and the one rate prompt after three books were opened.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Test
    public void menuScreensAndTheRatePrompt() throws Exception {
        Activity shelf = StartApp.launch();
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

        // The red dot shows on a fresh start and must be gone once the shop entry has been used.
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.redPointStoreView).getVisibility());
        menu(shelf, R.id.btnBookShop);
        assertEquals(BookShopActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(View.GONE, shelf.findViewById(R.id.redPointStoreView).getVisibility());

        menu(shelf, R.id.btnRate);
        assertEquals("market://details?id=com.miretix.reader", started().getDataString());

        menu(shelf, R.id.btnAbout);
        Activity about = StartApp.start(started());
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("Version 1.0.7.005", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());

        menu(shelf, R.id.btnFeedback);
        Intent feedback = started();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // A mail app is registered for mailto SENDTO intents before the form is built, so the
        // e-mail has a handler. The form wraps that e-mail in a chooser, and the test reads it
        // back from EXTRA_INTENT.
        installed(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "mail.app");
        Activity form = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((EditText) form.findViewById(R.id.feedbackText)).setText("Lovely shelf");
        form.findViewById(R.id.btnSend).performClick();
        Intent chooser = started();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Lovely shelf", email.getStringExtra(Intent.EXTRA_TEXT));

        // three opened books bring the rate prompt once, when a shelf shows next
        ReadData book = new ReadData(0, "/x.pdf", "", 0, "", "", "", "");
        for (int i = 0; i < 3; i++) {
            ReadReceiver.companion.sendBookOpened(shelf, book);
        }
        idle();
        // A new shelf is started instead of reusing the old one, because the prompt comes when a
        // shelf shows next.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), com.miretix.app.litreader.main.MainActivity.class);
        StartApp.start(main);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.miretix.reader", started().getDataString());
        // A second start of the same shelf checks that the prompt shows only once: there is no
        // dialog and no intent is asked for.
        StartApp.start(main);
        assertTrue(!dialogShowing());
        assertNull(started());

        // with no store app on the device, Rate opens the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.miretix.reader"));
        installed(web, "browser.app");
        menu(shelf, R.id.btnRate);
        assertEquals(web.getDataString(), started().getDataString());
    }

    /** An app of the given package that takes the intent. */
    private static void installed(Intent intent, String packageName) {
        // The resolver needs an ActivityInfo for the match, so the activity name is made up from
        // the package name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Calls dialog(), which throws AssertionError when no AlertDialog is showing. That error is
     * turned into false.
     */
    private static boolean dialogShowing() {
        try {
            dialog();
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
