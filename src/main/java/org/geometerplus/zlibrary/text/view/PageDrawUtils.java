/*
 * Renders and lays out a text page. preparePageText walks the page's lines once, placing each
 * line's elements into TextElementMap and recording per-line index boundaries in page.labels.
 * drawPageText later relies on those boundaries. It clears the background, draws highlight
 * outlines and the selection fill, then draws each line with its element range, and finally draws
 * the selection cursors.
 */
package org.geometerplus.zlibrary.text.view;

import com.miretix.app.reader.read.theme.ReadTheme;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.SelectionCursor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;

public class PageDrawUtils {
	private static void drawHighlighting(ZLPaintContext context, ZLTextPage page, ZLTextHighlighting highlighting) {
		// Highlight outlines use a fixed opaque red, not a theme color.
		context.setLineColor(
				0xFFFF0000
				);
		highlighting.hull(page).draw(context, 1);
	}
	
	public static void drawPageText(ZLPaintContext context, ZLTextStyle textStyle, ZLTextPage page, ReadTheme readTheme,
									ZLTextSelection selection, List<ZLTextHighlighting> highlightings) {
		context.clear(readTheme.getBackgroundColor());
		// The background is cleared first, so an unprepared page shows as a blank themed page.
		if(!page.isPrepare()) {
			return;
		}
		for (ZLTextHighlighting decoration : highlightings) {
			drawHighlighting(context, page, decoration);
		}
		// Despite its name, this is true when a selection exists and is not empty.
		boolean isSelectionEmpty = (selection != null) && !selection.isEmpty();
		if (isSelectionEmpty) {
			drawSelection(context, page, selection, readTheme);
		}
		int index = 0;
		int endY = 0;
		final ArrayList<ZLTextLineInfo> lineInfos = page.LineInfos;
		final int[] labels = page.labels;
		// Copied so that adding the selection does not change the caller's list.
		final List<ZLTextHighlighting> decorations = new ArrayList<ZLTextHighlighting>(highlightings);
		if (isSelectionEmpty) {
			decorations.add(selection);
		}
		ZLTextStyle style = ZLTextStyleUtils.setTextStyle(context, textStyle);
		for (ZLTextLineInfo lineInfo : lineInfos) {
			endY = labels[index+1];
			// The style returned for each line is passed to the next, so style state carries
			// across lines; line i draws the elements from labels[i] up to labels[i+1].
			style = TextLineDrawUtils.drawTextLine(context, style, page, readTheme, decorations, lineInfo, labels[index], endY);
			index++;
		}

		if (isSelectionEmpty) {
			// The cursors are drawn after the text so they sit on top of it.
			drawSelectionCursor(selection, context, page, SelectionCursor.Which.Left, readTheme);
			drawSelectionCursor(selection, context, page, SelectionCursor.Which.Right, readTheme);
		}
	}

	private static void drawSelection(ZLPaintContext context, ZLTextPage page, ZLTextSelection selection, ReadTheme readTheme) {
		context.setFillColor(readTheme.getSelectBackgroundColor());
		selection.hull(page).draw(context, 2);
	}

	private static void drawSelectionCursor(ZLTextSelection selection, ZLPaintContext context, ZLTextPage page, SelectionCursor.Which which, ReadTheme readTheme) {
		ZLTextSelection.Point cursorPoint = selection.getSelectionCursorPoint(page, which);
		if (cursorPoint != null) {
			SelectionCursor.draw(context, which, cursorPoint.X, cursorPoint.Y, readTheme.getSelectCursorColor());
		}
	}

	public static void preparePageText(ZLPaintContext context, ZLTextStyle textStyle, ZLTextPage page, boolean userRtl) {
		if(page.StartCursor.isNull()) {
			return;
		}
		if (page.isPrepare()) {
			return;
		}
		// Cleared before rebuilding because labels store indices into this map.
		page.TextElementMap.clear();
		PagePrepareUtils.preparePagePaintInfo(context, textStyle, page);
		// Checked again because computing the paint info can leave a cursor null.
		if (page.StartCursor.isNull() || page.EndCursor.isNull()) {
			return;
		}
		final ArrayList<ZLTextLineInfo> lineInfos = page.LineInfos;
		int index = 0;
		// labels[0] stays 0; lines with 5, 4 and 6 elements give {0, 5, 9, 15}.
		int[] labels = new int[lineInfos.size() + 1];
		// Right-to-left layout starts from the right edge of the text area, spanning both columns
		// plus the gap in two-column view.
		int x = userRtl ? ZLTextViewUtils.getLeftMargin() + (page.twoColumnView()
				? page.getTextWidth() * 2 + ZLTextViewUtils.getSpaceBetweenColumns()
				: page.getTextWidth())
				: ZLTextViewUtils.getLeftMargin();
		int y = ZLTextViewUtils.getTopMargin() + page.topMargin;
		ZLTextLineInfo previousInfo = null;
		// 0 for the first column, 1 for the second
		int column = 0;
		for (ZLTextLineInfo info : lineInfos) {
			info.adjust(previousInfo);
			int letterPosition = page.TextElementMap.size();
			TextLinePrepareUtils.prepareTextLine(context, page, info, userRtl, x, y, column);
			// Only the element range added for this line is passed for right-to-left reordering.
			page.TextElementMap.swapRtl(userRtl, letterPosition, page.TextElementMap.size());
			previousInfo = info;
			y += info.Height + info.Descent + info.VSpaceAfter;
			labels[++index] = page.TextElementMap.size();
			// After Column0Height lines, y returns to the top and x shifts by one column width
			// plus the gap, to the left in right-to-left layout.
			if (index == page.Column0Height) {
				y = ZLTextViewUtils.getTopMargin() + page.topMargin;
				x += (page.getTextWidth() + ZLTextViewUtils.getSpaceBetweenColumns()) * (userRtl ? -1 : 1);
				column = 1;
			}
		}
		page.labels = labels;
	}

}
