// Stand-in for the text engine: a text style (font, size, indents, alignment, line spacing). The
// app's base style subclasses it; decorated styles delegate to their Parent.
package org.geometerplus.zlibrary.text.view;

import app.font.ReaderFont;

import java.util.List;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.text.model.ZLTextMetrics;

public abstract class ZLTextStyle {
	/** The style this one decorates; a base style is its own parent. */
	public final ZLTextStyle Parent;

	/** This engine keeps no links, so hyperlink is not used. */
	protected ZLTextStyle(ZLTextStyle parent, ZLTextHyperlink hyperlink) {
		Parent = parent != null ? parent : this;
	}

	public abstract List<FontEntry> getFontEntries();

	public abstract int getFontSize(ZLTextMetrics metrics);

	public abstract boolean isBold();

	public abstract boolean isItalic();

	public abstract boolean isUnderline();

	public abstract boolean isStrikeThrough();

	public abstract int getLeftMargin(ZLTextMetrics metrics);

	public abstract int getRightMargin(ZLTextMetrics metrics);

	public abstract int getLeftPadding(ZLTextMetrics metrics);

	public abstract int getRightPadding(ZLTextMetrics metrics);

	public abstract int getFirstLineIndent(ZLTextMetrics metrics);

	public abstract int getSpaceBefore(ZLTextMetrics metrics);

	public abstract int getSpaceAfter(ZLTextMetrics metrics);

	public abstract int getVerticalAlign(ZLTextMetrics metrics);

	public abstract boolean isVerticallyAligned();

	/** Line height as a percentage of the font height. */
	public abstract int getLineSpacePercent();

	/** 1 left, 2 right, 3 centre, 4 justify. */
	public abstract byte getAlignment();

	public abstract boolean allowHyphenations();

	/** The reader font the app chose; a base style with none gives null. */
	public ReaderFont getFontType() {
		return Parent == this ? null : Parent.getFontType();
	}

	/** The font size in pixels. */
	public int getFontSize() {
		return getFontSize(null);
	}

	public int getFirstLineIndent() {
		return getFirstLineIndent(null);
	}

	public int getVerticalAlign() {
		return getVerticalAlign(null);
	}

	public int getLeftIndent() {
		return getLeftMargin(null) + getLeftPadding(null);
	}

	public int getRightIndent() {
		return getRightMargin(null) + getRightPadding(null);
	}
}
