// Stand-in for the text engine: one paragraph, its kind and its elements (words and spaces).
package org.geometerplus.zlibrary.text.model;

import java.util.List;

import org.geometerplus.zlibrary.text.view.ZLTextElement;

public final class ZLTextParagraph {
	public static final byte TEXT_PARAGRAPH = 0;
	/** An empty paragraph that starts a new section (a spine item or a book section). */
	public static final byte END_OF_SECTION_PARAGRAPH = 5;

	private final byte myKind;
	private final List<ZLTextElement> myElements;

	public ZLTextParagraph(byte kind, List<ZLTextElement> elements) {
		myKind = kind;
		myElements = elements;
	}

	public byte getKind() {
		return myKind;
	}

	public List<ZLTextElement> getElements() {
		return myElements;
	}
}
