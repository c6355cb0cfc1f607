// Stand-in for the text engine: one laid-out line of a paragraph: where it starts and ends, its
// width, height, descent and the spaces justification may widen.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextLineInfo {
	public final ZLTextParagraphCursor ParagraphCursor;
	public final int StartElementIndex;
	public final ZLTextStyle StartStyle;

	/** The first element drawn, after any leading spaces. */
	public int RealStartElementIndex;
	public int RealStartCharIndex;
	/** The line ends before this element, or inside it at EndCharIndex when that is above 0. */
	public int EndElementIndex;
	public int EndCharIndex;

	/** Width includes LeftIndent. */
	public int LeftIndent;
	public int Width;
	public int Height;
	public int Descent;
	public int VSpaceAfter;
	/** Spaces between drawn elements on this line. */
	public int SpaceCounter;

	public ZLTextLineInfo(ZLTextParagraphCursor paragraphCursor, int elementIndex, int charIndex, ZLTextStyle style) {
		ParagraphCursor = paragraphCursor;
		StartElementIndex = elementIndex;
		StartStyle = style;
		RealStartElementIndex = elementIndex;
		RealStartCharIndex = charIndex;
		EndElementIndex = elementIndex;
		EndCharIndex = charIndex;
	}

	public boolean isEndOfParagraph() {
		return EndElementIndex == ParagraphCursor.getParagraphLength();
	}

	/**
	 * Lines here carry no space before them, only VSpaceAfter, so there is nothing to merge with
	 * the previous line's spacing.
	 */
	public void adjust(ZLTextLineInfo previous) {
	}
}
