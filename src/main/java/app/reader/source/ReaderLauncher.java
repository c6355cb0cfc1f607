package app.reader.source;

import android.content.Context;
import android.net.Uri;

import app.book.format.BookFormat;
import app.reader.source.model.ReadData;

import com.miretix.app.litreader.main.MainActivity;
import com.miretix.app.reader.ebook.ReadingActivity;
import com.miretix.app.reader.pdf.PdfReadActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Single entry point for opening the main screen and the reader activities.
 */
public final class ReaderLauncher {
	private ReaderLauncher() {

	}

	public static final ReaderLauncher instance = new ReaderLauncher();
	/** Java callers name it INSTANCE. */
	public static final ReaderLauncher INSTANCE = instance;

	public final void openMain(@NotNull Context context) {
		MainActivity.launcher.start(context);
	}

	/**
	 * Only PDF can be opened from a URI. Any other format returns false and launches nothing, so
	 * the caller must handle that case.
	 */
	public final boolean openUri(@NotNull Context context, @NotNull Uri uri, @NotNull BookFormat type, int source) {
		if (type != BookFormat.Pdf) {
			return false;
		}
		// An empty file path makes ReadData.getLocation and getFileName use the URI instead.
		String uriString = uri.toString();
		// mask 248: bookType, title, bookId, coverUrl and coverFile take their defaults
		ReadData data = new ReadData(source, "", uriString, 0, null, null, null, null, 248, null);
		return openReadData(context, type, data);
	}

	/**
	 * PDF goes to the PDF reader and every other format goes to the ebook reader. The format is
	 * not checked, so this always returns true.
	 */
	public final boolean openReadData(@NotNull Context context, @NotNull BookFormat type, @NotNull ReadData data) {
		if (type == BookFormat.Pdf) {
			PdfReadActivity.launcher.open(context, data);
		} else {
			ReadingActivity.launcher.open(context, data);
		}
		return true;
	}

	/**
	 * Opens a saved book (the splash's reopen), picking the reader by the book's format.
	 */
	public final boolean openBook(@NotNull Context context, @NotNull BookFormat type, @NotNull ReadData data) {
		return openReadData(context, type, data);
	}

	/**
	 * Unlike openUri, this accepts any format. uriString is left empty, so the file path
	 * identifies the book.
	 */
	public final boolean openPath(@NotNull Context context, @NotNull String path, @NotNull BookFormat type, int source) {
		// mask 252: everything after the file path takes its default
		ReadData data = new ReadData(source, path, null, 0, null, null, null, null, 252, null);
		return openReadData(context, type, data);
	}
}
