/*
 * Opens the system chooser so the user can send one file to another app with ACTION_SEND. From
 * Android N onward the file goes out as a FileProvider content URI, because file URIs exposed to
 * other apps fail there. Older versions use a plain file URI. The MIME type comes from the file's
 * BookFormat.
 */
package app.file.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.book.format.BookFormat;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FileShare {
    public static final FileShare INSTANCE = new FileShare();

    private FileShare() {
    }

    private final Uri getShareUri(Context context, File file) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider authority.
        Uri uriForFile = FileProvider.getUriForFile(context, "com.miretix.reader.fileProvider", file);
        Intrinsics.checkExpressionValueIsNotNull(uriForFile, "FileProvider.getUriForFi\u2026r\",\n                file)");
        return uriForFile;
    }

    public final void share(Context context, File file, BookFormat fileType) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(file, "file");
        Intrinsics.checkParameterIsNotNull(fileType, "fileType");
        Intent it = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = getShareUri(context, file);
            it.setData(uri);
            it.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            it.setData(Uri.fromFile(file));
            it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // setType clears the data set above, so the receiver finds the file through EXTRA_STREAM.
        it.setType(fileType.mimeType());
        // It lets the receiving app read the content URI.
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wrapping in a chooser shows the app picker each time instead of a saved default.
        context.startActivity(Intent.createChooser(it, "Share File..."));
    }
}
