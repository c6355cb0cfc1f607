// Stand-in for the text engine: one page: where it starts and ends, its lines once prepared, and
// the areas of its elements once laid out for drawing.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;

public class ZLTextPage {
	public final ZLTextWordCursor StartCursor = new ZLTextWordCursor();
	public final ZLTextWordCursor EndCursor = new ZLTextWordCursor();
	public final ArrayList<ZLTextLineInfo> LineInfos = new ArrayList<ZLTextLineInfo>();
	public final ZLTextElementAreaVector TextElementMap = new ZLTextElementAreaVector();
	/** Lines in the first column when two columns are shown, otherwise 0. */
	public int Column0Height;
	/** labels[i] is the first TextElementMap index of line i; the last entry is the map's size. */
	public int[] labels;
	public int topMargin;

	private int myTextWidth;
	private int myTextHeight;
	private boolean myTwoColumnView;
	private boolean myPrepared;
	private boolean myEndOfSection;
	private boolean myEndOfText;

	public void reset() {
		StartCursor.reset();
		EndCursor.reset();
		LineInfos.clear();
		TextElementMap.clear();
		Column0Height = 0;
		labels = null;
		myPrepared = false;
		myEndOfSection = false;
		myEndOfText = false;
	}

	public void moveStartCursor(ZLTextParagraphCursor cursor) {
		moveStartCursor(cursor, 0, 0);
	}

	/** Starts the page at the given place; it must be prepared again. */
	public void moveStartCursor(ZLTextParagraphCursor cursor, int elementIndex, int charIndex) {
		reset();
		StartCursor.setCursor(cursor, elementIndex, charIndex);
	}

	/** The page that starts where this prepared page ends. */
	public ZLTextPage nextPage() {
		ZLTextPage page = new ZLTextPage();
		page.topMargin = topMargin;
		page.StartCursor.setCursor(EndCursor.getParagraphCursor(), EndCursor.getElementIndex(), EndCursor.getCharIndex());
		return page;
	}

	public boolean isPrepare() {
		return myPrepared;
	}

	/** The page ends where the next section starts. */
	public boolean isEndOfSection() {
		return myEndOfSection;
	}

	/** The page ends with the book's last paragraph. */
	public boolean isEndOfText() {
		return myEndOfText;
	}

	public boolean twoColumnView() {
		return myTwoColumnView;
	}

	/** The width of one text column. */
	public int getTextWidth() {
		return myTextWidth;
	}

	public int getTextHeight() {
		return myTextHeight;
	}

	public void setSize(int textWidth, int textHeight, boolean twoColumnView) {
		myTextWidth = textWidth;
		myTextHeight = textHeight;
		myTwoColumnView = twoColumnView;
	}

	/** Marks the lines as built and records why the page ended. */
	public void setPrepared(boolean endOfSection, boolean endOfText) {
		myPrepared = true;
		myEndOfSection = endOfSection;
		myEndOfText = endOfText;
	}
}
