// Stand-in for the text engine: builds a text model paragraph by paragraph for the format plugins,
// and holds the file and XML helpers they share.
package org.geometerplus.fbreader.formats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.nodes.Element;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.view.ZLTextElement;
import org.geometerplus.zlibrary.text.view.ZLTextWord;

final class ModelBuilder {
	private static final int LONG_WORD = 32;

	private final List<ZLTextParagraph> myParagraphs = new ArrayList<ZLTextParagraph>();
	private boolean mySectionPending;

	/**
	 * Starts a new section: an END_OF_SECTION paragraph goes in before the next text paragraph, so
	 * a section without text leaves no empty section behind. Returns the paragraph index where the
	 * section's text begins (that mark, or the first paragraph of the book).
	 */
	int startSection() {
		mySectionPending = true;
		return myParagraphs.size();
	}

	/** The index the next text paragraph will get. */
	int nextParagraphIndex() {
		return myParagraphs.size() + (mySectionPending && !myParagraphs.isEmpty() ? 1 : 0);
	}

	/**
	 * Adds the text as one paragraph of words and spaces; runs of white space become one space.
	 * Chinese and Japanese characters each become a word, so lines may break between them, and so
	 * do pieces of a run longer than LONG_WORD characters. Text
	 * with nothing but white space adds nothing.
	 */
	void addParagraph(CharSequence text) {
		char[] data = new char[text.length()];
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\u00AD') { // soft hyphens are not drawn
				data[n++] = c;
			}
		}
		List<ZLTextElement> elements = new ArrayList<ZLTextElement>();
		int i = 0;
		while (i < n) {
			char c = data[i];
			if (Character.isWhitespace(c)) {
				if (!elements.isEmpty() && elements.get(elements.size() - 1) != ZLTextElement.HSpace) {
					elements.add(ZLTextElement.HSpace);
				}
				i++;
			} else if (isIdeographic(c)) {
				elements.add(new ZLTextWord(data, i, 1));
				i++;
			} else {
				int start = i;
				while (i < n && !Character.isWhitespace(data[i]) && !isIdeographic(data[i])) {
					i++;
				}
				// A run too long to be a word (a link, say) is stored in pieces a line may break
				// between, so that no piece needs more than one forced break.
				int pieceLength = i - start > LONG_WORD ? LONG_WORD / 4 : i - start;
				for (int piece = start; piece < i; piece += pieceLength) {
					elements.add(new ZLTextWord(data, piece, Math.min(pieceLength, i - piece)));
				}
			}
		}
		if (!elements.isEmpty() && elements.get(elements.size() - 1) == ZLTextElement.HSpace) {
			elements.remove(elements.size() - 1);
		}
		if (elements.isEmpty()) {
			return;
		}
		if (mySectionPending && !myParagraphs.isEmpty()) {
			myParagraphs.add(new ZLTextParagraph(ZLTextParagraph.END_OF_SECTION_PARAGRAPH, Collections.<ZLTextElement>emptyList()));
		}
		mySectionPending = false;
		myParagraphs.add(new ZLTextParagraph(ZLTextParagraph.TEXT_PARAGRAPH, elements));
	}

	/** The model; a book without any text is refused. */
	ZLTextModel build() throws IOException {
		if (myParagraphs.isEmpty()) {
			throw new IOException("the book has no text");
		}
		return new ZLTextModel(myParagraphs);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** XML names are matched without their namespace prefix, so "dc:title" is "title". */
	static String localName(Element element) {
		String name = element.tagName();
		return name.substring(name.indexOf(':') + 1);
	}

	/** The first element under root (or root itself) with that local name, or null. */
	static Element first(Element root, String localName) {
		for (Element element : root.getAllElements()) {
			if (localName(element).equals(localName)) {
				return element;
			}
		}
		return null;
	}

	private static boolean isIdeographic(char c) {
		return (c >= '\u2E80' && c <= '\u9FFF') || (c >= '\uF900' && c <= '\uFAFF') || (c >= '\uFF00' && c <= '\uFFEF');
	}
}
