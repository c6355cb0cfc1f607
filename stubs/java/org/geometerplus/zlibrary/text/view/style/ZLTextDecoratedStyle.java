// Stand-in for the text engine: a style that adds nothing of its own yet and gives its parent's
// values; the decorated styles below build on it.
package org.geometerplus.zlibrary.text.view.style;

import java.util.List;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.text.model.ZLTextMetrics;
import org.geometerplus.zlibrary.text.view.ZLTextHyperlink;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;

/**
 * Every getter returns Parent's value unchanged, unlike the library's decorated style, which works
 * out its font, size, margins, spacing and alignment itself from per-style hooks.
 */
abstract class ZLTextDecoratedStyle extends ZLTextStyle {
	ZLTextDecoratedStyle(ZLTextStyle parent, ZLTextHyperlink hyperlink) {
		super(parent, hyperlink);
	}

	public List<FontEntry> getFontEntries() {
		return Parent.getFontEntries();
	}

	public int getFontSize(ZLTextMetrics metrics) {
		return Parent.getFontSize(metrics);
	}

	public boolean isBold() {
		return Parent.isBold();
	}

	public boolean isItalic() {
		return Parent.isItalic();
	}

	public boolean isUnderline() {
		return Parent.isUnderline();
	}

	public boolean isStrikeThrough() {
		return Parent.isStrikeThrough();
	}

	public int getLeftMargin(ZLTextMetrics metrics) {
		return Parent.getLeftMargin(metrics);
	}

	public int getRightMargin(ZLTextMetrics metrics) {
		return Parent.getRightMargin(metrics);
	}

	public int getLeftPadding(ZLTextMetrics metrics) {
		return Parent.getLeftPadding(metrics);
	}

	public int getRightPadding(ZLTextMetrics metrics) {
		return Parent.getRightPadding(metrics);
	}

	public int getFirstLineIndent(ZLTextMetrics metrics) {
		return Parent.getFirstLineIndent(metrics);
	}

	public int getSpaceBefore(ZLTextMetrics metrics) {
		return Parent.getSpaceBefore(metrics);
	}

	public int getSpaceAfter(ZLTextMetrics metrics) {
		return Parent.getSpaceAfter(metrics);
	}

	public int getVerticalAlign(ZLTextMetrics metrics) {
		return Parent.getVerticalAlign(metrics);
	}

	public boolean isVerticallyAligned() {
		return Parent.isVerticallyAligned();
	}

	public int getLineSpacePercent() {
		return Parent.getLineSpacePercent();
	}

	public byte getAlignment() {
		return Parent.getAlignment();
	}

	public boolean allowHyphenations() {
		return Parent.allowHyphenations();
	}
}
