// Stand-in for the text engine: the element areas of a prepared page in line order, with hit testing.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;

public final class ZLTextElementAreaVector extends ArrayList<ZLTextElementArea> {

	/**
	 * The accepted area nearest to (x, y), or null when none lies within maxDistance. Distance is
	 * the sum of the x and y gaps to the area's box, so a point inside an area is at 0.
	 */
	public ZLTextRegion findRegion(int x, int y, int maxDistance, ZLTextRegion.Filter filter) {
		ZLTextRegion.Soul best = null;
		long bestDistance = Long.MAX_VALUE;
		for (ZLTextElementArea area : this) {
			long dx = x < area.XStart ? area.XStart - x : (x > area.XEnd ? x - area.XEnd : 0);
			long dy = y < area.YStart ? area.YStart - y : (y > area.YEnd ? y - area.YEnd : 0);
			long distance = dx + dy;
			if (distance < bestDistance) {
				ZLTextRegion.Soul soul = area.Element instanceof ZLTextWord
						? new ZLTextWordRegionSoul(area.ParagraphIndex, area.ElementIndex, (ZLTextWord) area.Element)
						: new ZLTextRegion.Soul(area.ParagraphIndex, area.ElementIndex, area.ElementIndex);
				if (filter.accepts(soul)) {
					best = soul;
					bestDistance = distance;
				}
			}
		}
		return best != null && bestDistance <= maxDistance ? new ZLTextRegion(best) : null;
	}

	/**
	 * In a right-to-left line, runs of left-to-right words (Latin names, say) were placed right to
	 * left like the rest; this mirrors each such run inside its own span so it reads left to right.
	 * Only the areas from index from up to to are touched.
	 */
	public void swapRtl(boolean rtl, int from, int to) {
		if (!rtl) {
			return;
		}
		int i = from;
		while (i < to) {
			if (!isLtrWord(get(i))) {
				i++;
				continue;
			}
			int end = i + 1;
			while (end < to && isLtrWord(get(end))) {
				end++;
			}
			int left = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			for (int j = i; j < end; j++) {
				left = Math.min(left, get(j).XStart);
				right = Math.max(right, get(j).XEnd);
			}
			for (int j = i; j < end; j++) {
				ZLTextElementArea area = get(j);
				int start = left + right - area.XEnd;
				area.XEnd = left + right - area.XStart;
				area.XStart = start;
			}
			i = end;
		}
	}

	private static boolean isLtrWord(ZLTextElementArea area) {
		if (!(area.Element instanceof ZLTextWord)) {
			return false;
		}
		ZLTextWord word = (ZLTextWord) area.Element;
		boolean ltr = false;
		for (int i = word.Offset; i < word.Offset + word.Length; i++) {
			byte d = Character.getDirectionality(word.Data[i]);
			if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
				return false;
			}
			if (d == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
				ltr = true;
			}
		}
		return ltr;
	}
}
