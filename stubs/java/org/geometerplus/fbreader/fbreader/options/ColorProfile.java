// Stand-in for the text engine: a named set of colours; here only the highlighting colours.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ColorProfile {
	public final String Name;
	public final ZLColorOption HighlightingBackgroundOption;
	public final ZLColorOption HighlightingForegroundOption;

	ColorProfile(String name) {
		Name = name;
		HighlightingBackgroundOption = new ZLColorOption("Colors", name + ":Highlighting", new ZLColor());
		HighlightingForegroundOption = new ZLColorOption("Colors", name + ":HighlightingForeground", new ZLColor());
	}
}
