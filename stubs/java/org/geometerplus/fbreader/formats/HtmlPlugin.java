// Stand-in for the text engine: reads HTML books (one file): the title from <title>, the body read
// as EpubPlugin reads an XHTML chapter, and the contents from the headings.
package org.geometerplus.fbreader.formats;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

class HtmlPlugin extends FormatPlugin {
	@Override
	public void readMetainfo(Book book) throws IOException {
		Document doc = parse(book.getPath());
		book.setTitle(doc.title());
		book.setEncoding(doc.charset().name());
	}

	/** An HTML file has no cover. */
	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	@Override
	public ZLTextModel readModel(Book book, TOCTree toc) throws IOException {
		ModelBuilder builder = new ModelBuilder();
		EpubPlugin.readHtml(parse(book.getPath()), builder, toc);
		return builder.build();
	}

	/** The book's HTML; the charset comes from its meta tag, else UTF-8. */
	Document parse(String path) throws IOException {
		return Jsoup.parse(new File(path), null);
	}
}
