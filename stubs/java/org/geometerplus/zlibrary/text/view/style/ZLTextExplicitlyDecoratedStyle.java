// Stand-in for the text engine: the style a style element applies; entries here carry no settings,
// so it looks like its parent.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.text.model.ZLTextStyleEntry;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;

public final class ZLTextExplicitlyDecoratedStyle extends ZLTextDecoratedStyle {
	public ZLTextExplicitlyDecoratedStyle(ZLTextStyle parent, ZLTextStyleEntry entry) {
		// The entry is dropped, unlike the engine's class, which takes font, size, indent and
		// alignment settings from it.
		super(parent, null);
	}
}
