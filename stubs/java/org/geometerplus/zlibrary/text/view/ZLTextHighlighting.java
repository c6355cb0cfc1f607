// Stand-in for the text engine: a marked stretch of text from a start to an end position, and the
// outline it covers on a page.
package org.geometerplus.zlibrary.text.view;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.Hull;

public abstract class ZLTextHighlighting {
	public abstract boolean isEmpty();

	public abstract ZLTextPosition getStartPosition();

	/** Inclusive: the end position's element belongs to the highlighting. */
	public abstract ZLTextPosition getEndPosition();

	/** True when the area's element lies between the start and the end element. */
	public boolean intersects(ZLTextElementArea area) {
		if (isEmpty()) {
			return false;
		}
		ZLTextPosition start = getStartPosition();
		ZLTextPosition end = getEndPosition();
		return compare(area.ParagraphIndex, area.ElementIndex, start) >= 0
				&& compare(area.ParagraphIndex, area.ElementIndex, end) <= 0;
	}

	/** One box per line (and column) spanning the highlighted words on that line. */
	public Hull hull(ZLTextPage page) {
		List<Rect> rects = new ArrayList<Rect>();
		Rect current = null;
		int currentColumn = 0;
		for (ZLTextElementArea area : page.TextElementMap) {
			if (!(area.Element instanceof ZLTextWord) || !intersects(area)) {
				continue;
			}
			if (current != null && current.bottom == area.YEnd && currentColumn == area.ColumnIndex) {
				current.union(area.XStart, area.YStart, area.XEnd, area.YEnd);
			} else {
				current = new Rect(area.XStart, area.YStart, area.XEnd, area.YEnd);
				currentColumn = area.ColumnIndex;
				rects.add(current);
			}
		}
		return new Hull(rects);
	}

	static int compare(int paragraphIndex, int elementIndex, ZLTextPosition position) {
		if (paragraphIndex != position.getParagraphIndex()) {
			return paragraphIndex < position.getParagraphIndex() ? -1 : 1;
		}
		return Integer.compare(elementIndex, position.getElementIndex());
	}
}
