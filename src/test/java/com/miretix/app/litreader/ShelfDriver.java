package com.miretix.app.litreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.app.litreader.main.e.FileItemData;
import com.miretix.app.litreader.main.e.FileListAdapter;
import com.miretix.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the shelf as a user would: books in storage, taps, dialogs, and what the lists show. */
final class ShelfDriver {
    private ShelfDriver() {
    }

    static File storage(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    static File pdf(String path) throws Exception {
        File file = storage(path);
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(file);
        }
        return file;
    }

    static File fb2(String path, String title) throws Exception {
        File file = storage(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info><book-title>"
                    + title + "</book-title></title-info></description><body><section><p>Once upon a time.</p>"
                    + "</section></body></FictionBook>").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Runs the main looper (and the background threads' chance to finish) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The list under the given root view: "dir:" + folder for title rows, the shown name for files. */
    static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycleView);
        List<String> rows = new ArrayList<>();
        if (list == null || list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return rows;
        }
        for (Object o : FileListAdapter.getItems((FileListAdapter) list.getAdapter())) {
            FileItemData item = (FileItemData) o;
            if (item.getType() == 0) {
                rows.add("dir:" + item.getTitle());
            } else if (item.getType() == 1) {
                rows.add(item.getTitle().isEmpty() ? item.getBookFile().getName() : item.getTitle());
            }
        }
        return rows;
    }

    /** The row showing the named file, laid out on screen. */
    static View row(View root, String name) {
        RecyclerView list = root.findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<?> items = FileListAdapter.getItems((FileListAdapter) list.getAdapter());
        for (int i = 0; i < items.size(); i++) {
            FileItemData item = (FileItemData) items.get(i);
            if (item.getBookFile() != null && item.getBookFile().getName().equals(name)) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(root));
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return (AlertDialog) dialog;
    }

    static void pressDialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Taps the item with the given text in the showing list dialog. */
    static void chooseInDialog(int textRes) {
        String text = RuntimeEnvironment.getApplication().getString(textRes);
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Opens the drawer menu and taps one of its entries. */
    static void menu(Activity shelf, int buttonId) {
        shelf.findViewById(R.id.btnMenu).performClick();
        idle();
        shelf.findViewById(buttonId).performClick();
        idle();
    }

    /** The next activity the app asked the system to start. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
