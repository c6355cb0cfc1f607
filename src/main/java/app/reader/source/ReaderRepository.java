package app.reader.source;

import android.graphics.Typeface;

import app.book.format.BookFormat;
import app.font.ReaderFont;
import app.cover.cache.CoverLoader;
import app.reader.source.model.ReadData;

import com.miretix.android.bookshop.base.BookInfo;
import com.miretix.android.bookshop.base.LocalBookRef;
import com.miretix.android.bookshop.paths.StorePaths;
import com.miretix.app.reader.ebook.cover.BookCoverRenderer;
import com.miretix.app.reader.pdf.render.PdfCoverRenderer;
import com.miretix.app.reader.read.BookStorage;
import com.miretix.app.reader.read.ReadMarker;

import java.io.File;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Shared provider for reader fonts, cover loaders, supported formats and book storage locations.
 * The constructor is private, so `instance` is the only object.
 */
public final class ReaderRepository implements ReadMarker {

	private ReaderRepository() {
	}

	/**
	 * Only the base URL and the book list are fixed here. Every other member forwards to the
	 * interface defaults, passing this object so they can use those two values.
	 */
	private static final StorePaths bookshop = new StorePaths() {
		@Override
		public File getBookFile(String bookId, BookFormat type) {
			return StorePaths.DefaultImpls.getBookFile(this, bookId, type);
		}

		@Override
		public String getBaseUrl() {
			return System.getProperty("shop.base.url", "https://shelf-home.example");
		}

		@Override
		public String getBookUrl(BookInfo info) {
			return StorePaths.DefaultImpls.getBookUrl(this, info);
		}

		@Override
		public String getDetailUrl(String bookId) {
			return StorePaths.DefaultImpls.getDetailUrl(this, bookId);
		}

		@Override
		public String getDownloadUrl(String bookId) {
			return StorePaths.DefaultImpls.getDownloadUrl(this, bookId);
		}

		@Override
		public List<LocalBookRef> getBooks() {
			// The book list is a single fixed entry rather than a scan of storage.
			return CollectionsKt.listOf(new LocalBookRef(1, 1, "bookstore/book_planet.json", ""));
		}

		@Override
		public String getCoverUrl(String bookId) {
			return StorePaths.DefaultImpls.getCoverUrl(this, bookId);
		}

		@Override
		public File getStoreDir(String bookId) {
			return StorePaths.DefaultImpls.getStoreDir(this, bookId);
		}

		@Override
		public File getCoverFile(String bookId) {
			return StorePaths.DefaultImpls.getCoverFile(this, bookId);
		}

		@Override
		public File getInfoFile(String bookId) {
			return StorePaths.DefaultImpls.getInfoFile(this, bookId);
		}

		public File getBookReadInfo(String bookId) {
			return StorePaths.DefaultImpls.getBookReadInfo(this, bookId);
		}
	};

	private static final BookStorage readerProvider = new BookStorage() {
		@Override
		public File getRootDir() {
			return BookStorage.DefaultImpls.getRootDir(this);
		}

		@Override
		public File getCacheDir(ReadData readData) {
			return BookStorage.DefaultImpls.getCacheDir(this, readData);
		}

		@Override
		public File getDataFile(ReadData readData) {
			return BookStorage.DefaultImpls.getDataFile(this, readData);
		}

		// Uses the default directory when it exists. Otherwise, books with bookType 1 fall back to
		// the bookshop read-info location. The result may still not exist, so callers must check
		// before reading.
		@Override
		public File getBookDir(ReadData readData) {
			File dir = BookStorage.Companion.$$INSTANCE.getBookDir(readData);
			if (dir.exists()) {
				return dir;
			}
			// An empty bookId is never passed to the bookshop. Such books keep the missing default
			// directory.
			if (readData.getBookType() == 1 && readData.getBookId().length() > 0) {
				return bookshop.getBookReadInfo(readData.getBookId());
			}
			return dir;
		}
	};

	/**
	 * The name and typeface both come from the same font, so they always match. What an unknown id
	 * yields depends on ReaderFont.fromId.
	 */
	@NotNull
	public Pair<String, Typeface> loadFont(int id) {
		ReaderFont font = ReaderFont.Companion.fromId(id);
		return new Pair<>(font.getDisplayName(), font.getTypeface());
	}

	/**
	 * The PDF renderer comes first and the ebook bitmap provider second. A new list is built on
	 * each call.
	 */
	@NotNull
	public List<CoverLoader> getSources() {
		List<CoverLoader> result = CollectionsKt.listOf(
				PdfCoverRenderer.INSTANCE.getRenderer(),
				BookCoverRenderer.INSTANCE.getBitmapProvider());
		return result;
	}

	public final StorePaths getBookshop() {
		return bookshop;
	}

	public static final ReaderRepository instance = new ReaderRepository();

	@NotNull
	public Set<BookFormat> getSupportedTypes() {
		// Any format outside these four is reported as unsupported.
		return SetsKt.setOf(new BookFormat[]{BookFormat.Pdf, BookFormat.Epub, BookFormat.Mobi, BookFormat.Fb2});
	}

	@NotNull
	public BookStorage getReaderProvider() {
		return readerProvider;
	}
}
