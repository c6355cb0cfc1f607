// Stand-in for the text engine: reads FB2 books (one XML file): title-info gives title, language
// and the cover (a base64 binary the coverpage points to); each body section starts a new section
// of the text, and section titles make the table of contents.
package org.geometerplus.fbreader.formats;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

import static org.geometerplus.fbreader.formats.ModelBuilder.first;
import static org.geometerplus.fbreader.formats.ModelBuilder.localName;

final class Fb2Plugin extends FormatPlugin {
	/** Elements that hold one paragraph of text; other elements are containers (title, poem, ...). */
	private static final String PARAGRAPHS = " p v subtitle text-author td th ";
	private static final String SKIPPED = " empty-line image binary description ";

	@Override
	public void readMetainfo(Book book) throws IOException {
		Document doc = parse(book.getPath());
		Element titleInfo = first(doc, "title-info");
		Element title = titleInfo != null ? first(titleInfo, "book-title") : null;
		Element lang = titleInfo != null ? first(titleInfo, "lang") : null;
		book.setTitle(title != null ? title.text().trim() : null);
		book.setLanguage(lang != null ? lang.text().trim() : null);
		book.setEncoding(doc.charset().name());
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		try {
			Document doc = parse(file.getPath());
			Element titleInfo = first(doc, "title-info");
			Element coverpage = titleInfo != null ? first(titleInfo, "coverpage") : null;
			Element image = coverpage != null ? first(coverpage, "image") : null;
			String href = "";
			if (image != null) {
				for (org.jsoup.nodes.Attribute attribute : image.attributes()) {
					if (attribute.getKey().endsWith("href")) {
						href = attribute.getValue();
					}
				}
			}
			for (Element binary : doc.getAllElements()) {
				if (localName(binary).equals("binary") && href.equals("#" + binary.attr("id"))) {
					return new PluginImage(Base64.decode(binary.wholeText(), Base64.DEFAULT));
				}
			}
			return null;
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public ZLTextModel readModel(Book book, TOCTree toc) throws IOException {
		Document doc = parse(book.getPath());
		ModelBuilder builder = new ModelBuilder();
		for (Element body : doc.getAllElements()) {
			if (localName(body).equals("body")) {
				// The main body has no name; the notes body's sections stay together as plain text.
				builder.startSection();
				readContainer(body, builder, toc, body.attr("name").isEmpty());
			}
		}
		return builder.build();
	}

	/**
	 * With sections true, each section starts a new section of the text and one with a title adds
	 * a TOC entry; otherwise sections are read like any other container.
	 */
	private static void readContainer(Element container, ModelBuilder builder, TOCTree toc, boolean sections) {
		for (Element child : container.children()) {
			String name = localName(child);
			if (sections && name.equals("section")) {
				int start = builder.startSection();
				Element title = null;
				for (Element sectionChild : child.children()) {
					if (localName(sectionChild).equals("title")) {
						title = sectionChild;
						break;
					}
				}
				TOCTree entry = title != null ? new TOCTree(toc, titleText(title), start) : toc;
				readContainer(child, builder, entry, true);
			} else if (PARAGRAPHS.contains(" " + name + " ")) {
				builder.addParagraph(child.text());
			} else if (!SKIPPED.contains(" " + name + " ")) {
				readContainer(child, builder, toc, sections);
			}
		}
	}

	/** The title's paragraphs joined by spaces. */
	private static String titleText(Element title) {
		StringBuilder text = new StringBuilder();
		for (Element line : title.children()) {
			text.append(text.length() > 0 ? " " : "").append(line.text().trim());
		}
		return text.toString();
	}

	/** A file without a FictionBook root element is refused. */
	private static Document parse(String path) throws IOException {
		Document doc;
		try (InputStream in = new FileInputStream(path)) {
			doc = Jsoup.parse(in, null, "", Parser.xmlParser());
		}
		if (first(doc, "FictionBook") == null) {
			throw new IOException("not an FB2 book: " + path);
		}
		return doc;
	}
}
