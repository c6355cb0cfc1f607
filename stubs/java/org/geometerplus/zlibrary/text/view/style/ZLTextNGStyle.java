// Stand-in for the text engine: the style a control element opens, described by the style
// collection; descriptions here carry no settings, so it looks like its parent.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.text.view.ZLTextHyperlink;
import org.geometerplus.zlibrary.text.view.ZLTextStyle;

public final class ZLTextNGStyle extends ZLTextDecoratedStyle {
	public ZLTextNGStyle(ZLTextStyle parent, ZLTextNGStyleDescription description, ZLTextHyperlink hyperlink) {
		// The description is dropped, unlike the engine's class, which reads its style values from
		// it.
		super(parent, hyperlink);
	}
}
