// Stand-in for the text engine: a position inside a paragraph reached through its cursor; null
// until set.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWordCursor extends ZLTextPosition {
	private ZLTextParagraphCursor myParagraphCursor;
	private int myElementIndex;
	private int myCharIndex;

	public boolean isNull() {
		return myParagraphCursor == null;
	}

	public ZLTextParagraphCursor getParagraphCursor() {
		return myParagraphCursor;
	}

	public void setCursor(ZLTextParagraphCursor paragraphCursor, int elementIndex, int charIndex) {
		myParagraphCursor = paragraphCursor;
		myElementIndex = elementIndex;
		myCharIndex = charIndex;
	}

	public void reset() {
		setCursor(null, 0, 0);
	}

	@Override
	public int getParagraphIndex() {
		return myParagraphCursor.Index;
	}

	@Override
	public int getElementIndex() {
		return myElementIndex;
	}

	@Override
	public int getCharIndex() {
		return myCharIndex;
	}
}
