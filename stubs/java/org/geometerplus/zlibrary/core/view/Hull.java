// Stand-in for the text engine: the boxes a highlighting covers, drawn outlined or filled.
package org.geometerplus.zlibrary.core.view;

import android.graphics.Rect;

import java.util.List;

public final class Hull {
	/** Draw mode 2 fills the boxes in the fill colour; any other mode (1) outlines them in the line colour. */
	private static final int FILL = 2;

	private final List<Rect> myRects;

	public Hull(List<Rect> rects) {
		myRects = rects;
	}

	public void draw(ZLPaintContext context, int mode) {
		for (Rect r : myRects) {
			if (mode == FILL) {
				context.fillRectangle(r.left, r.top, r.right, r.bottom);
			} else {
				context.drawLine(r.left, r.top, r.right, r.top);
				context.drawLine(r.right, r.top, r.right, r.bottom);
				context.drawLine(r.right, r.bottom, r.left, r.bottom);
				context.drawLine(r.left, r.bottom, r.left, r.top);
			}
		}
	}
}
