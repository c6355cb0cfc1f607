// Stand-in for the text engine: a book's text as a list of paragraphs.
package org.geometerplus.zlibrary.text.model;

import java.util.List;

public final class ZLTextModel {
	private final List<ZLTextParagraph> myParagraphs;

	public ZLTextModel(List<ZLTextParagraph> paragraphs) {
		myParagraphs = paragraphs;
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public ZLTextParagraph getParagraph(int index) {
		return myParagraphs.get(index);
	}
}
