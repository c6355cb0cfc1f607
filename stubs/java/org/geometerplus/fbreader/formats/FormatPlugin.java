// Stand-in for the text engine: reads one book format: its metadata, its cover and its full text.
package org.geometerplus.fbreader.formats;

import java.io.IOException;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public abstract class FormatPlugin {
	/** Sets the book's title, language and encoding; an unreadable file fails with an IOException. */
	public abstract void readMetainfo(Book book) throws IOException;

	/** The cover image, or null when the book has none or the file cannot be read. */
	public abstract ZLImage readCover(ZLFile file);

	/**
	 * The book's text, adding its table of contents under toc; an unreadable file, or one without
	 * any text, fails with an IOException.
	 */
	public abstract ZLTextModel readModel(Book book, TOCTree toc) throws IOException;
}
