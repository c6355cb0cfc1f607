// Stand-in for the text engine: the drag handles at the two ends of a text selection.
package org.geometerplus.zlibrary.core.view;

import org.geometerplus.zlibrary.core.library.ZLibrary;

public final class SelectionCursor {
	public enum Which {
		Left, Right
	}

	private SelectionCursor() {
	}

	/**
	 * Draws a handle hanging below (x, y), the bottom corner of the selection's first or last word:
	 * a short stem and a round knob, sized by screen density.
	 */
	public static void draw(ZLPaintContext context, Which which, int x, int y, int color) {
		int unit = Math.max(1, ZLibrary.Instance().getDisplayDPI() / 120);
		context.setFillColor(color);
		context.fillRectangle(x - unit / 2, y, x - unit / 2 + unit, y + 3 * unit);
		context.fillCircle(x, y + 6 * unit, 3 * unit);
	}
}
