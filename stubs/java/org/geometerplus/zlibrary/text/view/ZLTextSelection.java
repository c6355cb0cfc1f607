// Stand-in for the text engine: the text selection on a page, made of whole words from a start
// word to an end word, with two handles that can be dragged to other words.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.SelectionCursor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public class ZLTextSelection extends ZLTextHighlighting {
	public static final class Point {
		public final int X;
		public final int Y;

		Point(int x, int y) {
			X = x;
			Y = y;
		}
	}

	private static final class Position extends ZLTextPosition {
		private final int myParagraphIndex;
		private final int myElementIndex;
		private final int myCharIndex;

		Position(int paragraphIndex, int elementIndex, int charIndex) {
			myParagraphIndex = paragraphIndex;
			myElementIndex = elementIndex;
			myCharIndex = charIndex;
		}

		@Override
		public int getParagraphIndex() {
			return myParagraphIndex;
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

	/** Set by the view: the book is laid out right to left, so the start handle is on a word's right. */
	public boolean rtlMode;
	/** Set by the view: reads the selected words for getSelectionText and a handle's word end. */
	public CursorManager cursorManager;

	/** Start is at the first word's char 0; end is after the last word's last char. */
	private Position myStart;
	private Position myEnd;
	private SelectionCursor.Which myCursorInMovement;

	@Override
	public boolean isEmpty() {
		return myStart == null;
	}

	public void clear() {
		myStart = null;
		myEnd = null;
		myCursorInMovement = null;
	}

	@Override
	public ZLTextPosition getStartPosition() {
		return myStart;
	}

	@Override
	public ZLTextPosition getEndPosition() {
		return myEnd;
	}

	/** Selects the word at (x, y); leaves the selection empty when no word is near. */
	public void initSelection(ZLTextPage page, int x, int y) {
		clear();
		ZLTextRegion region = page.TextElementMap.findRegion(x, y,
				ZLibrary.Instance().getDisplayDPI() / 20, ZLTextRegion.AnyRegionFilter);
		if (region != null && region.soul instanceof ZLTextWordRegionSoul) {
			ZLTextWordRegionSoul soul = (ZLTextWordRegionSoul) region.soul;
			myStart = new Position(soul.ParagraphIndex, soul.StartElementIndex, 0);
			myEnd = new Position(soul.ParagraphIndex, soul.EndElementIndex, soul.Word.Length);
		}
	}

	/** The handle nearest to (x, y), at any distance. */
	public SelectionCursor.Which findSelectionCursor(ZLTextPage page, int x, int y) {
		return findSelectionCursor(page, x, y, Float.MAX_VALUE);
	}

	/**
	 * The handle whose squared distance to (x, y) is smallest and at most maxSquareDistance, or
	 * null. The result also becomes the handle in movement, so a drag that grabs no handle moves
	 * none.
	 */
	public SelectionCursor.Which findSelectionCursor(ZLTextPage page, int x, int y, float maxSquareDistance) {
		myCursorInMovement = null;
		if (isEmpty()) {
			return null;
		}
		float left = squareDistance(getSelectionCursorPoint(page, SelectionCursor.Which.Left), x, y);
		float right = squareDistance(getSelectionCursorPoint(page, SelectionCursor.Which.Right), x, y);
		if (Math.min(left, right) <= maxSquareDistance) {
			myCursorInMovement = left <= right ? SelectionCursor.Which.Left : SelectionCursor.Which.Right;
		}
		return myCursorInMovement;
	}

	public SelectionCursor.Which getCursorInMovement() {
		return myCursorInMovement;
	}

	/**
	 * Moves the given handle to the word nearest to (x, y). A handle dragged past the other one
	 * swaps roles with it, so start stays before end.
	 */
	public void moveSelectionCursorTo(ZLPaintContext context, ZLTextPage page, SelectionCursor.Which which, int x, int y) {
		if (isEmpty()) {
			return;
		}
		myCursorInMovement = which;
		ZLTextRegion region = page.TextElementMap.findRegion(x, y, Integer.MAX_VALUE, ZLTextRegion.AnyRegionFilter);
		if (region == null || !(region.soul instanceof ZLTextWordRegionSoul)) {
			return;
		}
		ZLTextWordRegionSoul soul = (ZLTextWordRegionSoul) region.soul;
		Position wordStart = new Position(soul.ParagraphIndex, soul.StartElementIndex, 0);
		Position wordEnd = new Position(soul.ParagraphIndex, soul.EndElementIndex, soul.Word.Length);
		if (which == SelectionCursor.Which.Left) {
			if (compare(soul.ParagraphIndex, soul.StartElementIndex, myEnd) <= 0) {
				myStart = wordStart;
			} else {
				myStart = startOf(myEnd);
				myEnd = wordEnd;
				myCursorInMovement = SelectionCursor.Which.Right;
			}
		} else {
			if (compare(soul.ParagraphIndex, soul.StartElementIndex, myStart) >= 0) {
				myEnd = wordEnd;
			} else {
				myEnd = endOf(myStart);
				myStart = wordStart;
				myCursorInMovement = SelectionCursor.Which.Left;
			}
		}
	}

	/**
	 * Where a handle is drawn: the bottom corner of the selection's first (Left) or last (Right)
	 * word on this page, or null when that word is not on it.
	 */
	public Point getSelectionCursorPoint(ZLTextPage page, SelectionCursor.Which which) {
		if (isEmpty()) {
			return null;
		}
		boolean isStart = which == SelectionCursor.Which.Left;
		ZLTextPosition position = isStart ? myStart : myEnd;
		ZLTextElementArea found = null;
		for (ZLTextElementArea area : page.TextElementMap) {
			if (area.Element instanceof ZLTextWord && compare(area.ParagraphIndex, area.ElementIndex, position) == 0) {
				found = area;
				if (isStart) {
					break;
				}
			}
		}
		if (found == null) {
			return null;
		}
		boolean atLeftEdge = isStart != rtlMode;
		return new Point(atLeftEdge ? found.XStart : found.XEnd, found.YEnd);
	}

	/** The selected words, taken by the project's own helper (empty without a cursor manager). */
	public String getSelectionText() {
		return ZlTextSelectionUtils.INSTANCE.getSelectionText(this);
	}

	private Position startOf(Position end) {
		return new Position(end.getParagraphIndex(), end.getElementIndex(), 0);
	}

	private Position endOf(Position start) {
		ZLTextElement element = cursorManager != null
				? cursorManager.get(start.getParagraphIndex()).getElement(start.getElementIndex()) : null;
		int length = element instanceof ZLTextWord ? ((ZLTextWord) element).Length : 0;
		return new Position(start.getParagraphIndex(), start.getElementIndex(), length);
	}

	private static float squareDistance(Point point, int x, int y) {
		if (point == null) {
			return Float.MAX_VALUE;
		}
		float dx = point.X - x;
		float dy = point.Y - y;
		return dx * dx + dy * dy;
	}
}
