// Stand-in for the text engine: where one element (or the part of a word on one line) sits on a page.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextElementArea {
	public final int ParagraphIndex;
	public final int ElementIndex;
	public final int CharIndex;
	public final int Length;
	public final boolean AddHyphenationSign;
	public final ZLTextStyle Style;
	public final ZLTextElement Element;
	/** The x range is rewritten when right-to-left lines are reordered. */
	public int XStart;
	public int XEnd;
	public final int YStart;
	public final int YEnd;
	public final int ColumnIndex;

	/** lastInLine and changeStyle are not kept: drawing compares each area's Style instead. */
	public ZLTextElementArea(int paragraphIndex, int elementIndex, int charIndex, int length,
			boolean lastInLine, boolean addHyphenationSign, boolean changeStyle, ZLTextStyle style,
			ZLTextElement element, int xStart, int xEnd, int yStart, int yEnd, int columnIndex) {
		ParagraphIndex = paragraphIndex;
		ElementIndex = elementIndex;
		CharIndex = charIndex;
		Length = length;
		AddHyphenationSign = addHyphenationSign;
		Style = style;
		Element = element;
		XStart = xStart;
		XEnd = xEnd;
		YStart = yStart;
		YEnd = yEnd;
		ColumnIndex = columnIndex;
	}
}
