// Stand-in for the text engine: a book read in full: its text model and table of contents.
package org.geometerplus.fbreader.bookmodel;

import java.io.IOException;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public final class BookModel {
	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();
	private ZLTextModel myTextModel;

	private BookModel(Book book) {
		Book = book;
	}

	/** Reads the whole book; an unreadable file fails with an IOException. */
	public static BookModel createModel(Book book, FormatPlugin plugin) throws IOException {
		BookModel model = new BookModel(book);
		model.myTextModel = plugin.readModel(book, model.TOCTree);
		return model;
	}

	public ZLTextModel getTextModel() {
		return myTextModel;
	}
}
