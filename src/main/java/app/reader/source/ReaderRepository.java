/*
 * Serves as the reader's shared source of configuration: font lookup, the cover loaders, the set
 * of book formats the reader opens, and two storage objects. The store paths object hands nearly
 * every path and URL request to the StorePaths defaults, overriding only the base URL and the book
 * list. The book storage object delegates the same way except for the book directory, which can
 * fall back to a store path. Both storage objects are static fields declared before the shared
 * instance, so they are already built when the instance is created.
 */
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

public final class ReaderRepository implements ReadMarker {

	private ReaderRepository() {
	}

	/**
	 * Each method except getBaseUrl and getBooks passes this object to the matching StorePaths
	 * default and returns its result unchanged.
	 */
	private static final StorePaths bookshop = new StorePaths() {
		@Override
		public File getLocalEbookFile(String bookId, BookFormat type) {
			return StorePaths.StorePathsDefaults.getLocalEbookFile(this, bookId, type);
		}

		@Override
		public String getBaseUrl() {
			// The base URL can be replaced at run time through the shop.base.url system property;
			// when that property is unset, the built-in default is returned.
			return System.getProperty("shop.base.url", "https://shelf-home.example");
		}

		@Override
		public String getEbookUrl(BookInfo info) {
			return StorePaths.StorePathsDefaults.getEbookUrl(this, info);
		}

		@Override
		public String getDetailTxtUrl(String bookId) {
			return StorePaths.StorePathsDefaults.getDetailTxtUrl(this, bookId);
		}

		@Override
		public String getImageUrl(String bookId) {
			return StorePaths.StorePathsDefaults.getImageUrl(this, bookId);
		}

		@Override
		public List<LocalBookRef> getBooks() {
			// Always a one-element list holding a single fixed local book reference.
			return CollectionsKt.listOf(new LocalBookRef(1, 1, "bookstore/book_planet.json", ""));
		}

		@Override
		public String getSmallImageUrl(String bookId) {
			return StorePaths.StorePathsDefaults.getSmallImageUrl(this, bookId);
		}

		@Override
		public File getImageFile(String bookId) {
			return StorePaths.StorePathsDefaults.getImageFile(this, bookId);
		}

		@Override
		public File getSmallImageFile(String bookId) {
			return StorePaths.StorePathsDefaults.getSmallImageFile(this, bookId);
		}

		@Override
		public File getDetailTxtFile(String bookId) {
			return StorePaths.StorePathsDefaults.getDetailTxtFile(this, bookId);
		}

		public File getReadInfoFile(String bookId) {
			return StorePaths.StorePathsDefaults.getReadInfoFile(this, bookId);
		}
	};

	private static final BookStorage readerProvider = new BookStorage() {
		@Override
		public File getShelfFile() {
			return BookStorage.DefaultImpls.getShelfFile(this);
		}

		@Override
		public File getBookmarkFile(ReadData readData) {
			return BookStorage.DefaultImpls.getBookmarkFile(this, readData);
		}

		@Override
		public File getBookStateFile(ReadData readData) {
			return BookStorage.DefaultImpls.getBookStateFile(this, readData);
		}

		@Override
		public File getBookDir(ReadData readData) {
			// Prefers the default directory. Only when it does not exist and the book has bookType
			// 1 with a non-empty bookId does it return the store's read-info file for that id; for
			// example, bookType 1 with bookId "42" gives bookshop.getReadInfoFile("42"). In every
			// other case the default directory is returned even if it is missing, so callers must
			// cope with a path that does not exist.
			File dir = BookStorage.DefaultBookStorage.INSTANCE.getBookDir(readData);
			if (dir.exists()) {
				return dir;
			}
			if (readData.getBookType() == 1 && readData.getBookId().length() > 0) {
				return bookshop.getReadInfoFile(readData.getBookId());
			}
			return dir;
		}
	};

	@NotNull
	public Pair<String, Typeface> loadFont(int id) {
		// Looks the font up by id and pairs its display name with its typeface.
		ReaderFont font = ReaderFont.companion.findById(id);
		return new Pair<>(font.getDisplayName(), font.getTypeface());
	}

	@NotNull
	public List<CoverLoader> getSources() {
		// A new two-element list, with the PDF renderer first, is built on every call.
		List<CoverLoader> result = CollectionsKt.listOf(
				PdfCoverRenderer.INSTANCE.getRenderer(),
				BookCoverRenderer.INSTANCE.getBitmapProvider());
		return result;
	}

	public final StorePaths getBookshop() {
		return bookshop;
	}

	/**
	 * Shared instance; INSTANCE refers to the same object under a second name.
	 */
	public static final ReaderRepository instance = new ReaderRepository();
	/** Some callers name it INSTANCE. */
	public static final ReaderRepository INSTANCE = instance;

	@NotNull
	public Set<BookFormat> getSupportedTypes() {
		// The four formats the reader opens; ReaderLauncher sends Pdf to the PDF reader and every
		// other format to the ebook reader.
		return SetsKt.setOf(new BookFormat[]{BookFormat.Pdf, BookFormat.Epub, BookFormat.Mobi, BookFormat.Fb2});
	}

	@NotNull
	public BookStorage getReaderProvider() {
		return readerProvider;
	}
}
